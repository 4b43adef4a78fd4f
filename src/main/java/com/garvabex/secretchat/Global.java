package com.garvabex.secretchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The app's preferences, the message cipher and small helpers shared by the screens.
 */
public class Global {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Stores the value enciphered with PrefsName.X. */
    public static void setPrefsToX(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored when this returns.
        getPrefs(context).edit().putString(key, toX(value, PrefsName.X)).commit();
    }

    /** The stored value deciphered, or null when none is stored. */
    public static String getPrefsFromX(Context context, String key) {
        // Only a missing key gives null; anything stored is deciphered.
        String value = getPrefs(context).getString(key, null);
        return value == null ? null : fromX(value, PrefsName.X);
    }

    /** The text's UTF-8 bytes mixed with the key's and written as Base64, so it is plain ASCII. */
    public static String toX(String text, String key) {
        // NO_WRAP keeps the Base64 on one line; fromX decodes with the same flag. text must not be
        // null.
        return Base64.encodeToString(mix(text.getBytes(UTF8), key), Base64.NO_WRAP);
    }

    public static String fromX(String text, String key) {
        return new String(mix(Base64.decode(text, Base64.NO_WRAP), key), UTF8);
    }

    /**
     * XORs each byte with the key byte at i mod key length and with the low 8 bits of i. With an
     * 8-byte key, byte 9 uses k[1] and 9; byte 300 uses k[4] and 44. XOR twice gives the data
     * back, so toX and fromX share it; the array is changed in place.
     */
    private static byte[] mix(byte[] data, String key) {
        byte[] k = key.getBytes(UTF8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ k[i % k.length] ^ i);
        }
        return data;
    }

    /** The status line (sending, sent, delivered, seen) of the dialog with login. */
    public static void setPrefsUserResponce(Context context, String login, String text) {
        // One key per login, e.g. "response_user1"; a missing one reads as "".
        getPrefs(context).edit().putString("response_" + login, text).commit();
    }

    public static String getPrefsUserResponce(Context context, String login) {
        return getPrefs(context).getString("response_" + login, "");
    }

    /** The day ("_dd-MM-yyyy") of the last message of the dialog with login. */
    public static void setPrefsLastDateMessage(Context context, String login, String date) {
        getPrefs(context).edit().putString("last_date_" + login, date).commit();
    }

    public static String getPrefsLastDateMessage(Context context, String login) {
        // null when no date has been stored for this login.
        return getPrefs(context).getString("last_date_" + login, null);
    }

    public static int getDisplayWidth() {
        // Size of the whole display in pixels, from system resources rather than an activity
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Deletes everything the folder holds, sub-folders too; the folder itself stays. */
    public static void DeleteAll(File dir) {
        // listFiles gives null for a missing or unreadable folder or a plain file, so that case
        // does nothing.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Sub-folders are emptied first, since delete removes only an empty folder.
            if (file.isDirectory()) DeleteAll(file);
            file.delete();
        }
    }
}
