/*
 * Shared string table for the screens. It holds preference keys used through Global's enciphering
 * helpers, result words, broadcast actions and extras, MainActivity and fragment argument keys,
 * file names, the cipher key and the server address. Some values repeat across groups, so a
 * string's meaning depends on where it is used. NEW_IMAGE_PROFIL has the same text as
 * METOD.NEW_IMAGE_PROFIL, and EXSTRA_NAME has the same text as USER_NAME.
 */
package com.garvabex.secretchat;

/**
 * Preference keys, the result words BackgroundTask returns and the server answers (each one word,
 * since onPostExecute strips spaces), broadcast actions, extras and file names.
 */
public class PrefsName {

    // preferences
    public static final String USER_LOGIN = "user_login";
    /**
     * Stored through Global.setPrefsToX, so the preference file holds the Base64 of the mixed
     * bytes, not the typed text. ActivityLogin reads it back for the automatic login.
     */
    public static final String USER_PASS = "user_pass";
    public static final String USER_NAME = "user_name";
    public static final String USER_PHOTO = "user_photo";
    /**
     * Read by ActivityLogin.pushId. While it is unset, every ActivityLogin start sends a GCM
     * registration request.
     */
    public static final String USER_TOKEN_PUSH = "user_token_push";
    public static final String NEW_MESSAGE_INT = "new_message_int";

    // results
    public static final String LOGIN_OK = "login_ok";
    public static final String LOGIN_FAIL = "login_fail";
    public static final String REGISTRATION_OK = "registration_ok";
    public static final String REGISTRATION_FAIL = "registration_fail";
    public static final String EXIT_OK = "exit_ok";
    public static final String EXIT_FALSE = "exit_false";
    /**
     * DownloadUpdate also uses this as the extra key for the download URL.
     */
    public static final String DOWNLOAD_UPDATE = "download_update";
    public static final String USER_LIST_OK = "user_list_ok";
    public static final String NEW_POST_OK = "new_post_ok";
    public static final String NEW_IMAGE_PROFIL = "new_image_profil";
    public static final String RESP_NEW_MESSAGE = "resp_new_message";
    public static final String RESP_MESSAGE_DELIVERED = "resp_message_delivered";
    public static final String RESP_MESSAGE_SEEN = "resp_message_seen";
    public static final String RESP_USER_ONLINE = "online";
    public static final String RESP_USER_ONLINE_RESPONSE = "resp_user_online_response";

    // broadcast actions
    public static final String NEW_MESSAGE_INTENT = "com.garvabex.secretchat.NEW_MESSAGE";
    public static final String MESSAGE_DELIVERED_INTENT = "com.garvabex.secretchat.MESSAGE_DELIVERED";
    public static final String MESSAGE_SEEN_INTENT = "com.garvabex.secretchat.MESSAGE_SEEN";
    public static final String NEW_MESSAGE_INTENT_UPDATE_NAV = "com.garvabex.secretchat.UPDATE_NAV";
    public static final String NEW_MESSAGE_INTENT_UPDATE_LIST = "com.garvabex.secretchat.UPDATE_LIST";

    // broadcast extras
    public static final String EXSTRA_MSG = "message";
    public static final String EXSTRA_NAME = "user_name";
    public static final String EXSTRA_TITLE = "title";
    public static final String EXSTRA_SENDER_TOKEN = "my_token";
    public static final String EXSTRA_USER_IMAGE = "user_image";
    public static final String EXSTRA_SEND_TIME = "send_time";
    public static final String EXSTRA_SEND_MODE = "mode";

    // MainActivity extras
    public static final String INTENT_OPEN_FRAGMENT = "open_fragment";
    public static final String INTENT_MESSAGE = "open_message";
    public static final String INTENT_OPEN_USER = "open_user";
    public static final String INTENT_USER_NAME = "open_user_name";
    public static final String INTENT_USER_REG_ID = "open_user_reg_id";
    public static final String INTENT_USER_IMAGE = "open_user_image";
    public static final String INTENT_USER_SEND_TIME = "open_user_send_time";
    public static final String INTENT_USER_SEND_MODE = "open_user_send_mode";
    public static final String INTENT_LIKE_POST_ID = "open_like_post_id";
    public static final String INTENT_NUMBER_PUSH = "number_push";

    // fragment arguments
    public static final String LOGIN_TO_FRAGMENT = "login_to_fragment";
    public static final String NAME_TO_FRAGMENT = "name_to_fragment";
    public static final String REG_ID_TO_FRAGMENT = "reg_id_to_fragment";
    public static final String IMAGE_TO_FRAGMENT = "image_to_fragment";

    // message direction
    public static final String MESSAGE_OTGOING = "outgoing";
    public static final String MESSAGE_INCOM = "incoming";

    // files
    public static final String JournalFolder = "Journal";
    public static final String ListEnds = ".list";
    public static final String MessageListName = "dialogs";
    public static final String Push = "push";

    /** Folder of the users' photos on the server. */
    public static final String BASE_USER_IMAGE = "user_images/";

    /** Key of the message cipher (Global.toX / fromX). */
    public static final String X = "gArVaBeX";

    /** The chat server, ending in '/'; the system property secretchat.server points it elsewhere. */
    public static String getBaseUrl() {
        // The property is read on every call, so a value set at runtime applies to URLs built
        // afterwards. The default is returned only while the property is absent.
        return System.getProperty("secretchat.server", "http://203.0.113.10/");
    }
}
