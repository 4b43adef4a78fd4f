/*
 * Serializable holder that pairs a user login with a push ID, both set once in the constructor and
 * readable through getters.
 */
package com.garvabex.secretchat.push;

import java.io.Serializable;

public class ItemPush implements Serializable {
    String login, pushID;

    public ItemPush(String login, String pushID) {
        this.login = login;
        this.pushID = pushID;
    }

    public String getLogin() {
        return login;
    }

    public String getPushID() {
        return pushID;
    }
}
