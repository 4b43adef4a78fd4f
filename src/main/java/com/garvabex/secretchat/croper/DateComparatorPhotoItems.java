/*
 * Sorts PhotoItems newest first by reading lastmodify as a long. Text that is not a number makes
 * Long.valueOf throw.
 */
package com.garvabex.secretchat.croper;

import java.util.Comparator;

/**
 * Newest picture first.
 */
public class DateComparatorPhotoItems implements Comparator<PhotoItems> {

    @Override
    public int compare(PhotoItems lhs, PhotoItems rhs) {
        return Long.valueOf(rhs.getLastmodify()).compareTo(Long.valueOf(lhs.getLastmodify()));
    }
}
