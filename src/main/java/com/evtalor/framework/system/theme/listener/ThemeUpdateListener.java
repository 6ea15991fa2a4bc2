package com.evtalor.framework.system.theme.listener;

/**
 * 皮肤变化监听，注册到ColorProvider后在每次换肤后收到onThemeUpdate
 */
public interface ThemeUpdateListener {
    /**
     * 换肤后回调，默认不做处理
     */
    default void onThemeUpdate() {
    }
}
