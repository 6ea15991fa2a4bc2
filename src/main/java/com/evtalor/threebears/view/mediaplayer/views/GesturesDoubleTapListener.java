/*
 * Tap handler for the controller gesture layer: a confirmed single tap shows or hides the control
 * bar, and a double tap pauses or resumes with play.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 单击显示或隐藏控制条，双击播放或暂停
 */
public class GesturesDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    private final ComponentControllerGestures gestures;

    public GesturesDoubleTapListener(ComponentControllerGestures gestures) {
        this.gestures = gestures;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The current landscape flag is passed along so the bars appear or disappear in the layout
        // for the current orientation.
        gestures.control.setShowControlView(!gestures.control.isControlsVisible(),
                gestures.control.isLandscape());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (gestures.control.isPlaying()) {
            gestures.control.pause();
        } else {
            gestures.control.play();
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // The second tap's own events are left unhandled; the play/pause toggle happens once, in
        // onDoubleTap.
        return false;
    }
}
