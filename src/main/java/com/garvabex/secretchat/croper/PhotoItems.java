package com.garvabex.secretchat.croper;

/**
 * One picture of the phone: its folder (bucket), file path and last change (seconds, as text).
 */
public class PhotoItems {
    /**
     * Set only in the constructor. SelectFolder gives a missing lastmodify as "0" and skips items
     * whose folder is null.
     */
    private String folder, data, lastmodify;

    public PhotoItems(String folder, String data, String lastmodify) {
        this.folder = folder;
        this.data = data;
        this.lastmodify = lastmodify;
    }

    public String getFolder() {
        return folder;
    }

    public String getData() {
        return data;
    }

    public String getLastmodify() {
        return lastmodify;
    }
}
