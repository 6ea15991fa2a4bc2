/*
 * Hides the seek tip layout and clears the seekVisible flag together, so the flag and the view
 * stay in step whenever this runs.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 最后一次快进快退500ms后隐藏提示
 */
public class TipsHideSeekRunnable implements Runnable {
    private final ComponentControllerTips tips;

    public TipsHideSeekRunnable(ComponentControllerTips tips) {
        this.tips = tips;
    }

    @Override
    public void run() {
        tips.forwardBackwardLayout.setVisibility(View.GONE);
        tips.seekVisible = false;
    }
}
