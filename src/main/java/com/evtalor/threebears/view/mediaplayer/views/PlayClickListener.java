/*
 * Play/pause button shared by two bottom bars: one constructor binds a ComponentBottom and the
 * other a ComponentControllerBottom, so exactly one field is set.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 播放、暂停按钮
 */
public class PlayClickListener implements View.OnClickListener {
    private ComponentBottom bottom;
    private ComponentControllerBottom controllerBottom;

    public PlayClickListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    public PlayClickListener(ComponentControllerBottom controllerBottom) {
        this.controllerBottom = controllerBottom;
    }

    @Override
    public void onClick(View v) {
        // A null bottom means the ComponentControllerBottom constructor was used.
        if (bottom != null) {
            if (bottom.controller.isPlaying()) {
                bottom.controller.pause();
                // The icon is updated right after the call, without waiting for a player callback.
                bottom.showPaused();
            } else {
                bottom.controller.start();
                bottom.showPlaying();
            }
        } else {
            if (controllerBottom.controller.isPlaying()) {
                controllerBottom.controller.pause();
                // In this bar, pausing shows the play icon and playing shows the pause icon.
                controllerBottom.showPlayIcon();
            } else {
                controllerBottom.controller.play();
                controllerBottom.showPauseIcon();
            }
        }
    }
}
