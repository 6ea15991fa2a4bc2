/*
 * Thin facade that passes color and drawable lookups to the ColorProvider component, so results
 * follow the current skin and fall back to the app's own resources.
 */
package com.evtalor.framework.system.resource;

import android.graphics.drawable.Drawable;

import com.evtalor.framework.frame.FrameworkComponent;

/**
 * 资源系统，颜色和图片按当前皮肤取
 */
public class ResourceSystem extends FrameworkComponent {

    public int getColor(int resId) {
        return getSystem(ColorProvider.class).getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        return getSystem(ColorProvider.class).getDrawable(resId);
    }
}
