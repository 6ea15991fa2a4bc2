/*
 * Appends crash reports to a file. Each entry holds a timestamp, the device maker and model, the
 * Android release and the stack trace, and ends with a blank line that separates it from the next
 * entry. formatTime supplies the timestamp and can also build file names.
 */
package com.evtalor.framework.util;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常日志写入文件
 */
public class CrashLogger {

    /**
     * 时间格式化，可用作文件名，例如 2017-03-16-10-21-05
     */
    public static String formatTime(long timeMillis) {
        // A new formatter is made on every call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads; the pattern has no colons or spaces.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 把异常堆栈追加写入文件,父目录不存在时创建
     */
    public static void writeLog(File file, Throwable throwable) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The true flag opens the file in append mode, so earlier reports in the same file are
        // kept.
        PrintWriter writer = new PrintWriter(new FileWriter(file, true));
        try {
            writer.println("time: " + formatTime(System.currentTimeMillis()));
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
            if (throwable != null) {
                throwable.printStackTrace(writer);
            }
            writer.println();
        } finally {
            writer.close();
        }
    }
}
