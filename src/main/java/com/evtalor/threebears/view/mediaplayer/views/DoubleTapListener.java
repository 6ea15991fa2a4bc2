/*
 * Tap handler for the gesture layer: a confirmed single tap shows or hides the control bar, and a
 * double tap switches between playing and paused.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 单击显示或隐藏控制条，双击播放或暂停
 */
public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
    private final ComponentGestures gestures;

    public DoubleTapListener(ComponentGestures gestures) {
        this.gestures = gestures;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The current landscape flag is passed along so the bars are shown or hidden in the layout
        // that matches the screen orientation.
        gestures.controller.setShowControlView(!gestures.controller.isControlsVisible(),
                gestures.controller.isLandscape());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (gestures.controller.isPlaying()) {
            gestures.controller.pause();
        } else {
            gestures.controller.start();
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // The events inside the second tap are not handled here; the toggle happens once, in
        // onDoubleTap.
        return false;
    }
}
