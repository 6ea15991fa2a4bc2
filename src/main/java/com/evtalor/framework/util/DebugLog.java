/*
 * Wraps android.util.Log at debug, warning and error levels. Every entry point, long name or
 * one-letter alias, passes the message and its arguments through format before logging.
 */
package com.evtalor.framework.util;

import android.util.Log;

/**
 * 调试日志。msg可带%s占位符，由其后的参数按String.format填入
 */
public class DebugLog {

    public static void log(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        warn(tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }

    /**
     * Without arguments the message is logged as it is, so a stray % in it does no harm.
     */
    private static String format(String msg, Object... args) {
        // A null message is logged as the text null instead of being passed on.
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // For example, debug(tag, "%s ms", 5) logs "5 ms". A pattern that doesn't fit its
            // arguments, such as "%d" given a String, makes String.format throw, and the raw
            // pattern is logged instead, so a logging call never throws to its caller.
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
