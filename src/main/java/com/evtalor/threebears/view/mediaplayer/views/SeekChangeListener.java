/*
 * Dragging updates only the time label and sets hidePending so the bar stays up; releasing seeks,
 * if the player is ready, and then calls scheduleHide to hand hiding back.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.widget.SeekBar;

/**
 * 底部菜单栏进度条：拖动时只显示时间，松手时跳转，拖动期间不自动隐藏
 */
public class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final ComponentBottom bottom;

    public SeekChangeListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    /**
     * progress is on the 0 to 1000 scale; 250 of a 200000 ms video is 50000 ms.
     */
    private long toMillis(int progress) {
        // With no video or a zero duration, the label and the seek both go to 0.
        if (bottom.videoPlay == null || bottom.videoPlay.duration == 0) {
            return 0;
        }
        return (long) (bottom.videoPlay.duration * progress * 0.001);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            bottom.updateTimeText(toMillis(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        bottom.hidePending = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When the player isn't ready the thumb stays where it was dropped but no seek happens;
        // scheduleHide still runs.
        if (bottom.controller.isPlayerReady()) {
            bottom.controller.seekTo(toMillis(seekBar.getProgress()));
        }
        bottom.scheduleHide();
    }
}
