/*
 * Process-wide mutable flags; MainActivity overwrites pawBuy and openSkin from the server's app
 * config response.
 */
package com.evtalor.threebears;

public class AppConfig {
    public static boolean isDebugMode = false;
    public static boolean pawBuy = false;
    public static boolean openSkin = false;
}
