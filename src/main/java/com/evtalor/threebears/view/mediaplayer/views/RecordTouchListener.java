/*
 * Touch listener for the record button that records while the button is held. Down marks recording
 * and notes the start position, move updates the elapsed time and its progress and hint, and up or
 * cancel ends the recording.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按住录制按钮录制：按下开始，移动时更新进度和提示，抬起结束
 */
public class RecordTouchListener implements View.OnTouchListener {
    private final ComponentRecord record;

    public RecordTouchListener(ComponentRecord record) {
        this.record = record;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                record.recording = true;
                // The start position is taken from the player, so the elapsed time follows
                // playback rather than the clock.
                record.startTime = record.controller.getCurrentPosition();
                record.recordedDuration = 0;
                record.setVisibility(View.VISIBLE);
                // The progress and message views are shown only when both exist.
                if (record.progressView != null && record.messageView != null) {
                    record.progressView.setVisibility(View.VISIBLE);
                    record.messageView.setVisibility(View.VISIBLE);
                }
                record.updateProgressWidth();
                record.updateHint();
                break;
            case MotionEvent.ACTION_MOVE:
                // The elapsed time is the current position minus the start, e.g. a start of 10000
                // and a position of 12500 give 2500.
                record.recordedDuration = (int) (record.controller.getCurrentPosition() - record.startTime);
                record.updateProgressWidth();
                record.updateHint();
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled touch ends the recording the same way as a release.
            case MotionEvent.ACTION_CANCEL:
                record.onRecordEnd();
                break;
        }
        // Returning true for every event, including the down, keeps the rest of the touch coming
        // to this listener.
        return true;
    }
}
