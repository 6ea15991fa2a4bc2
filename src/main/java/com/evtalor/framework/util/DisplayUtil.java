/*
 * Converts dp to pixels with the application's density and reads the screen width from a given
 * Context.
 */
package com.evtalor.framework.util;

import android.content.Context;
import android.content.res.Resources;

import com.evtalor.framework.Framework;

/**
 * 屏幕与尺寸工具
 */
public class DisplayUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(float dp) {
        Resources resources = Framework.appContext != null ? Framework.appContext.getResources() : Resources.getSystem();
        // Adding 0.5 before truncation rounds positive results half up: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        // The context must not be null.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
