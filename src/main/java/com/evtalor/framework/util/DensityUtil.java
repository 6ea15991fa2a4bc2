/*
 * Converts dp to pixels using the application's display density.
 */
package com.evtalor.framework.util;

import android.content.res.Resources;

import com.evtalor.framework.Framework;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(float dp) {
        // Before Framework.appContext is set, the system resources supply the density, so the
        // method can run before the framework is set up.
        Resources resources = Framework.appContext != null ? Framework.appContext.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
