/*
 * Integer markers MainActivity stores in POSITION_FRAGMENT to choose Back behavior.
 */
package com.garvabex.secretchat;

public class PositionMain {
    public static int POSITION_0 = 0;
    public static int POSITION_2 = 2;
    public static int POSITION_STICKERS_OPEN = -20;

}
