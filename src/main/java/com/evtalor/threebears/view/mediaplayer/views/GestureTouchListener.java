/*
 * Touch listener that feeds every event to the GestureDetector, then, on release or cancel, closes
 * the current gesture. It ends a seek drag, hides the volume and brightness panels and resets the
 * shared gesture state.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 把触摸交给手势识别；抬起时结束拖动进度，隐藏音量和亮度并复位手势
 */
public class GestureTouchListener implements View.OnTouchListener {
    private final ComponentGestures gestures;
    private final GestureDetector detector;

    public GestureTouchListener(ComponentGestures gestures, GestureDetector detector) {
        this.gestures = gestures;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees the event first, so the final onScroll of a drag runs before the
        // cleanup below.
        detector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a seek gesture (code 1) ends dragging; setDragging(false) is where the
            // controller jumps to the last onSeek position.
            if (gestures.gestureFlagO == 1) {
                gestures.controller.setDragging(false);
            }
            gestures.volumeLayout.setVisibility(View.GONE);
            gestures.brightLayout.setVisibility(View.GONE);
            // Clearing the code lets the next touch choose its own gesture in onScroll.
            gestures.gestureFlagO = 0;
            gestures.seekPosition = 0;
        }
        return true;
    }
}
