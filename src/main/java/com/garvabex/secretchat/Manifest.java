/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant string.
 */
package com.garvabex.secretchat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garvabex.secretchat.permission.C2D_MESSAGE";
    }
}
