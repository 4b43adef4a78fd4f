/*
 * Operation names passed as the first BackgroundTask.execute argument, for example LOGIN in
 * ActivityLogin.login and NEW_IMAGE_PROFIL in CropActivity. All twelve values are distinct
 * strings, so each one selects a single operation.
 */
package com.garvabex.secretchat;

/**
 * BackgroundTask's method names; they also travel as the push "topic".
 */
public class METOD {
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String UPDATE_EXIT = "update_exit";
    public static final String GET_USER = "get_user";
    public static final String NEW_MESSAGE = "new_message";
    public static final String NEW_IMAGE = "new_image";
    public static final String NEW_IMAGE_PROFIL = "new_image_profil";
    public static final String MESSAGE_DELIVERED = "message_delivered";
    public static final String MESSAGE_SEEN = "message_seen";
    public static final String CHECK_USER_ONLINE = "check_user_online";
    public static final String CHECK_USER_ONLINE_RESPONSE = "check_user_online_response";
    public static final String BAN_USER = "ban_user";
}
