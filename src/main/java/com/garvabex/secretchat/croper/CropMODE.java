package com.garvabex.secretchat.croper;

/**
 * What a picked picture is for; MODE is the key of the extra.
 */
public class CropMODE {
    public static final String MODE = "MODE";
    /**
     * CropActivity uploads only for EDIT_MAIN_IMAGE.
     */
    public static final int EDIT_MAIN_IMAGE = 1;
    public static final int SEND_IMAGE = 2;
}
