package com.garvabex.secretchat.message;

import java.util.Comparator;

/**
 * Newest first. Times are "dd-MM-yyyy HH:mm:ss", so they are compared as year, month, day and then
 * the clock time; a null time throws.
 */
public class ListDialogsComparator implements Comparator<ListUserMassage> {

    @Override
    public int compare(ListUserMassage lhs, ListUserMassage rhs) {
        return key(rhs.getTime()).compareTo(key(lhs.getTime()));
    }

    private static String key(String time) {
        return time.substring(6, 10) + time.substring(3, 5) + time.substring(0, 2) + time.substring(10);
    }
}
