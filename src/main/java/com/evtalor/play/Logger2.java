/*
 * Static logging facade over android.util.Log. Every method prefixes the tag with a fixed string
 * and writes nothing unless the public debugEnabled flag is true. The short and upper-case
 * variants only forward to debug, info or error.
 */
package com.evtalor.play;

import android.util.Log;

public class Logger2 {
    private static String TAG_PREFIX = "fxtv_";
    /**
     * This is false by default, because static booleans start false. IjkPlayerBackend also reads
     * it to pick the native log level when it creates an engine.
     */
    public static boolean debugEnabled;

    /**
     * Unlike log(), debug and error append a newline and the result of captureStackTrace to the
     * message.
     */
    public static void debug(String TAG, String msg) {
        if (debugEnabled) {
            Log.d(TAG_PREFIX + TAG, msg + "\n" + captureStackTrace());
        }
    }

    public static void error(String TAG, String msg) {
        if (debugEnabled) {
            Log.e(TAG_PREFIX + TAG, msg + "\n" + captureStackTrace());
        }
    }

    public static void log(String msg) {
        log("Logger2", msg);
    }

    public static void log(String TAG, String msg) {
        if (debugEnabled) {
            Log.d(TAG_PREFIX + TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        debug(TAG, msg);
    }

    public static void verbose(String TAG, String msg) {
        if (debugEnabled) {
            Log.v(TAG_PREFIX + TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (debugEnabled) {
            Log.i(TAG_PREFIX + TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        info(TAG, msg);
    }

    public static void INFO(String TAG, String msg) {
        info(TAG, msg);
    }

    public static void warn(String TAG, String msg) {
        if (debugEnabled) {
            Log.w(TAG_PREFIX + TAG, msg);
        }
    }

    public static void logError(String TAG, String msg) {
        error(TAG, msg);
    }

    public static void ERROR(String TAG, String msg) {
        error(TAG, msg);
    }

    private static String captureStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread()
                .getStackTrace();
        return "";
    }
}
