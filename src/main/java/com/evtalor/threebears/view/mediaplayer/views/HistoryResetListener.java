/*
 * Click handler for the history tip that restarts the video from position 0 and then removes the
 * tip from the title bar.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 从头播放，并关闭播放记录提示
 */
public class HistoryResetListener implements View.OnClickListener {
    private final ComponentTitle title;

    public HistoryResetListener(ComponentTitle title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        title.controller.seekTo(0);
        // This is the same walk as in HistoryCloseListener: it climbs to the title's direct child
        // that contains the clicked button.
        View child = v;
        while (child.getParent() != null && child.getParent() != title) {
            child = (View) child.getParent();
        }
        title.removeView(child);
    }
}
