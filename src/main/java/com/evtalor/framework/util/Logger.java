/*
 * Logs a message at debug, info or error level; String.valueOf turns a null message into the text
 * null before it reaches Log.
 */
package com.evtalor.framework.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
