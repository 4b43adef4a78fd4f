/*
 * Static values for building sticker paths: a shared root folder, one folder for each sticker set,
 * a count for each set and the file ending. A path comes out as StickerFolder plus the set folder,
 * then the number, then SmileEND, for example Stickers/SmileGysha/3.png.
 */
package com.garvabex.secretchat.stickers;

public class Stickers {

    public static String StickerFolder = "Stickers/";

    public static String SmileFolder = "Smile/";
    public static String SmileFolder2 = "Smile2/";
    public static String SmileFolder3 = "Smile3/";
    public static String SmileFolder4 = "Smile4/";
    public static String SmileFolder5 = "Smile5/";
    public static String SmileFolder6 = "Smile6/";
    public static String SmileFolder7 = "Smile7/";
    public static String SmileFolderFat1 = "SmileFat1/";
    public static String SmileFolderGysha = "SmileGysha/";
    public static String SmileFolderGyshaRu = "SmileGyshaRu/";

    /**
     * In FragmentSmile_Gysha the count is an exclusive upper bound and numbering starts at 1, so
     * SmileSizeGysha 25 yields files 1 to 24.
     */
    static int SmileSize = 81;
    static int SmileSize2 = 49;
    static int SmileSize3 = 45;
    static int SmileSize4 = 41;
    static int SmileSize5 = 49;
    static int SmileSize6 = 33;
    static int SmileSize7 = 41;
    static int SmileSizeFat1 = 15;
    static int SmileSizeGysha = 25;
    static int SmileSizeGyshaRu = 25;

    static String SmileEND = ".png";
    static String SmileName = "sm";
}
