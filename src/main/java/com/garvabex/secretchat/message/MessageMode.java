/*
 * Mode tags that AdapterDialog compares against UserMassage.getMode to choose how a row is drawn.
 */
package com.garvabex.secretchat.message;

public class MessageMode {

    public static String MESSAGE = "_message";
    public static String IMAGE = "_image";
    public static String STICKER = "_sticker";
    public static String REQUEST_CONFIRM = "request_follow";
}
