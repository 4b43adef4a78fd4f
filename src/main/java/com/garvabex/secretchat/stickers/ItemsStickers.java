/*
 * Holds one sticker as two strings, both set once in the constructor: the full image address and
 * the set folder plus file name.
 */
package com.garvabex.secretchat.stickers;

public class ItemsStickers {

    String  image;
    String  name_and_folde;

    public ItemsStickers(String image, String name_and_folde) {
        this.image = image;
        this.name_and_folde = name_and_folde;
    }

    public String getImage() {
        return image;
    }

    public String getName_and_folde() {
        return name_and_folde;
    }
}
