/*
 * Asks the current activity to redraw with the current theme, if that activity implements
 * ThemeUpdateListener.
 */
package com.evtalor.framework.system;

import android.app.Activity;

import com.evtalor.framework.frame.BaseSystem;
import com.evtalor.framework.system.theme.listener.ThemeUpdateListener;

/**
 * 皮肤刷新
 */
public class ThemeRefresher extends BaseSystem {

    /**
     * 让当前Activity按当前皮肤刷新
     */
    public void refresh() {
        Activity activity = getSystem(ActivityProvider.class).getCurrentActivity();
        // A null current activity fails instanceof, so refresh then does nothing.
        if (activity instanceof ThemeUpdateListener) {
            ((ThemeUpdateListener) activity).onThemeUpdate();
        }
    }
}
