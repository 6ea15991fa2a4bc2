/*
 * Runnable, posted with a delay, that hides the bottom menu bar through ComponentBottom.hide when
 * it runs.
 */
package com.evtalor.threebears.view.mediaplayer.views;

/**
 * 延迟隐藏底部菜单栏
 */
public class HideRunnable implements Runnable {
    private final ComponentBottom bottom;

    public HideRunnable(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void run() {
        bottom.hide();
    }
}
