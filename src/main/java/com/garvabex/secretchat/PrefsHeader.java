/*
 * Declares a constant HTTP header name and a constant value to pair with it.
 */
package com.garvabex.secretchat;

public class PrefsHeader {

    public static final String CODE = "YOUR_AUTH_SECRET";
    public static final String CODE_NAME = "X-Auth-Secret";
}
