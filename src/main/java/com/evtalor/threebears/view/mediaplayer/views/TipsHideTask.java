/*
 * Hides the forward layout and clears the seeking flag together, keeping the view and the flag in
 * step.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 最后一次快进快退500ms后隐藏提示
 */
public class TipsHideTask implements Runnable {
    private final ComponentTips tips;

    public TipsHideTask(ComponentTips tips) {
        this.tips = tips;
    }

    @Override
    public void run() {
        tips.forwardLayout.setVisibility(View.GONE);
        tips.seeking = false;
    }
}
