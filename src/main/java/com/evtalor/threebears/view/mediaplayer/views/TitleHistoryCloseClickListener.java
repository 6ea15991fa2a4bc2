/*
 * Removes from the title the whole child that contains the clicked button, found by climbing
 * parents, so one listener serves any button nested inside that child.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 关闭播放记录提示
 */
public class TitleHistoryCloseClickListener implements View.OnClickListener {
    private final ComponentControllerTitle title;

    public TitleHistoryCloseClickListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // The clicked button sits inside the history view, which is a direct child of the title.
        View child = v;
        // Stops once the parent is the title; a button that is itself a direct child skips the
        // loop and is removed alone.
        while (child.getParent() != null && child.getParent() != title) {
            child = (View) child.getParent();
        }
        title.removeView(child);
    }
}
