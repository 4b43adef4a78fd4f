/*
 * Serializable holder for one conversation in the dialog list, with six strings set once in the
 * constructor and exposed through getters. FragmentAllMessage sorts these newest first by getTime
 * through ListDialogsComparator.
 */
package com.garvabex.secretchat.message;

import java.io.Serializable;

public class ListUserMassage implements Serializable{
    private String id,name,login,regID,image,time;

    public ListUserMassage(String id, String name, String login, String regID, String image, String time) {
        this.id=id;
        this.name=name;
        this.login=login;
        this.regID=regID;
        this.image=image;
        this.time=time;

    }


    public String getID(){
        return id;
    }
    public String getName(){
        return name;
    }
    public String getLogin(){
        return login;
    }
    public String getregID(){
        return regID;
    }
    public String getImage(){
        return image;
    }
    public String getTime(){
        return time;
    }

}
