/*
 * Converts dp to pixels, either with a given Context or with the application's density, and reads
 * the screen width.
 */
package com.evtalor.framework.util;

import android.content.Context;
import android.content.res.Resources;

import com.evtalor.framework.Framework;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        // The context must not be null; 0.5 is added before truncation to round half up, so 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp转px，按应用的屏幕密度
     */
    public static int dpToPx(float dp) {
        // Falls back to the system resources while Framework.appContext is unset.
        Resources resources = Framework.appContext != null ? Framework.appContext.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
