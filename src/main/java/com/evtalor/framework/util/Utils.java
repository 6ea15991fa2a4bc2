/*
 * Holds framework helpers for pixel sizes, the status bar height, toasts from any thread and the
 * current process name. showToast posts to the main thread when called off it. getProcessName
 * tries ActivityManager first and falls back to the kernel's cmdline file for the process.
 */
package com.evtalor.framework.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.evtalor.framework.Framework;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 框架工具
 */
public class Utils {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, int dp) {
        // The dp value is an int here, while the other converters take a float; the same rounding
        // applies, so 5dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 状态栏高度(px)，系统没有该尺寸时为0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, which is what the
        // greater-than-zero test checks.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 显示短时间的Toast; 不在主线程时转到主线程显示
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // Comparing loopers tells whether the caller runs on the main thread, where the toast can
        // be shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread the toast is posted to the main looper, so it appears later and
            // this method returns before it is shown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 当前进程名。先从ActivityManager按pid查，查不到时读/proc/self/cmdline; 都失败时为null
     */
    public static String getProcessName() {
        int pid = Process.myPid();
        Context context = Framework.appContext;
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The list can be null or leave out this process, in which case the loop finds nothing
            // and the file lookup follows.
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        InputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // Only the first 256 bytes are read, so a longer process name is cut at that length.
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            int end = 0;
            // cmdline separates its arguments with NUL bytes, so scanning to the first zero keeps
            // only the process name; a read of -1 bytes leaves end at 0.
            while (end < len && buffer[end] != 0) {
                end++;
            }
            // An empty name gives null, the same result as a failed read.
            return end > 0 ? new String(buffer, 0, end, "UTF-8").trim() : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
