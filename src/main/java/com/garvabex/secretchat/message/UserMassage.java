/*
 * Serializable holder for one chat message, with ten strings set once in the constructor and read
 * through getters by AdapterDialog.
 */
package com.garvabex.secretchat.message;

import java.io.Serializable;

public class UserMassage implements Serializable{
    /**
     * outgo is compared with PrefsName.MESSAGE_OTGOING to pick the side, and mode with MessageMode
     * to decide whether msg is text, a sticker file name or a local image path; date groups rows
     * under sticky headers.
     */
    private String id,name,login,regID,image,msg,outgo,send_time,date,mode;

    public UserMassage(String id, String name, String login, String regID, String image, String msg, String outgo, String send_time, String date, String mode) {
        this.id=id;
        this.name=name;
        this.login=login;
        this.regID=regID;
        this.image=image;
        this.msg=msg;
        this.outgo=outgo;
        this.send_time=send_time;
        this.date = date;
        this.mode= mode;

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
    public String getMsg(){
        return msg;
    }
    public String getOutgo(){
        return outgo;
    }
    public String getSendTime(){
        return send_time;
    }
    public String getDate(){ return date; }
    public String getMode() {return mode;}

}
