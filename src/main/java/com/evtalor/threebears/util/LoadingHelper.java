/*
 * Keeps at most one loading ProgressDialog in a static field. showLoading closes any earlier
 * dialog before building a new one on the given context, and dismissLoading closes it and drops
 * the reference. The other methods are stateless size, API-level and time-format helpers.
 */
package com.evtalor.threebears.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.evtalor.framework.util.ToastUtils;

import java.util.Locale;

/**
 * 加载框及播放器界面常用的尺寸、时间工具
 */
public class LoadingHelper {

    /**
     * 全局只保留一个加载框，新的加载框会替换掉上一个
     */
    private static ProgressDialog loadingDialog;

    /**
     * 显示加载框，context须为Activity
     */
    public static void showLoading(Context context) {
        // Closing the previous dialog first means a second show replaces the dialog rather than
        // stacking another one on top.
        dismissLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 关闭加载框，没有显示时什么也不做
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            // The dialog may already be gone, for example after the back key cancelled it, so
            // dismiss is called only while it still shows.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dip2px(float dp) {
        return ToastUtils.dpToPx(dp);
    }

    /**
     * 系统的API版本
     */
    public static int getApiLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 毫秒转为00:00，分钟不进位为小时，例如3725000毫秒为"62:05"
     */
    public static String formatTime(long timeMs) {
        // Only whole seconds count, and the rest is truncated: 59999 ms gives 59 s and prints
        // "00:59".
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
