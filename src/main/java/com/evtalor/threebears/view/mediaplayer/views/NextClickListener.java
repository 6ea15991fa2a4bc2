/*
 * Next button handler that plays the next video only when the controller reports the player ready;
 * clicks at any other time are ignored.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 下一个视频
 */
public class NextClickListener implements View.OnClickListener {
    private final ComponentBottom bottom;

    public NextClickListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        if (bottom.controller.isPlayerReady()) {
            bottom.controller.playNext();
        }
    }
}
