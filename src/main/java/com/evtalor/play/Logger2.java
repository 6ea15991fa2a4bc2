package com.evtalor.play;

import android.util.Log;

public class Logger2 {
    private static String TAG_PREFIX = "fxtv_";
    public static boolean debugEnabled;

    /**
     * Logs only when debugEnabled is set, and tags get the prefix, so "Foo" logs under "fxtv_Foo".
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

    private static String captureStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread()
                .getStackTrace();
        return "";
    }
}
