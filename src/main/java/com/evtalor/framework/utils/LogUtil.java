/*
 * Logs a message at debug level; String.valueOf turns a null message into the text null.
 */
package com.evtalor.framework.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
