/*
 * When run, removes the title's popup, passing null in place of a view.
 */
package com.evtalor.threebears.view.mediaplayer.views;

/**
 * 比例选择弹窗显示3秒后移除
 */
public class TitleHideTask implements Runnable {
    private final ComponentTitle title;

    public TitleHideTask(ComponentTitle title) {
        this.title = title;
    }

    @Override
    public void run() {
        title.removePopup(null);
    }
}
