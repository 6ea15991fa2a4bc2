/*
 * Re-exports the framework's own R style and color ids through nested holder classes, so callers
 * write FrameworkResources.style.AppTheme or FrameworkResources.color.page_bg.
 */
package com.evtalor.framework;

/**
 * 框架资源引用,指向框架的R资源
 */
public final class FrameworkResources {

    private FrameworkResources() {
    }

    public static final class style {
        /** 框架默认主题 */
        public static final int AppTheme = R.style.AppTheme;
    }

    public static final class color {
        /** 页面背景色 */
        public static final int page_bg = R.color.page_bg;
    }
}
