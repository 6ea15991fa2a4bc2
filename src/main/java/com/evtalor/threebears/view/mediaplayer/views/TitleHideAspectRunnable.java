/*
 * When run, removes the aspect popup through the title, passing null where a view would otherwise
 * go.
 */
package com.evtalor.threebears.view.mediaplayer.views;

/**
 * 比例选择弹窗显示3秒后移除
 */
public class TitleHideAspectRunnable implements Runnable {
    private final ComponentControllerTitle title;

    public TitleHideAspectRunnable(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void run() {
        title.removeAspectPopup(null);
    }
}
