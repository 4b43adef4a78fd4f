/*
 * Pairs an image string with a Fragment; both are set in the constructor and only read afterwards.
 */
package com.garvabex.secretchat.message;

import android.app.Fragment;

public class ItemsFragStickers {
    String image;
    Fragment frag;

    public ItemsFragStickers(String image, Fragment frag) {
        this.image = image;
        this.frag = frag;
    }

    public String getImage() {
        return image;
    }

    public Fragment getFragment() {
        return frag;
    }

}
