package com.garvabex.secretchat.message;

import java.util.Comparator;

/**
 * Newest first by comparing time strings in reverse; correct only if times sort lexically, and a
 * null time throws.
 */
public class ListDialogsComparator implements Comparator<ListUserMassage> {

    @Override
    public int compare(ListUserMassage lhs, ListUserMassage rhs) {
        return rhs.getTime().compareTo(lhs.getTime());
    }
}
