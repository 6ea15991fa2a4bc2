/*
 * Touch listener that passes every event to the GestureDetector, then cleans up on release or
 * cancel. It ends the touch on the control when a seek drag happened, hides the volume and
 * brightness panels and clears the seek position. The gesture type itself is reset by
 * GesturesGestureListener on the next down.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 把触摸交给手势识别；抬起时结束拖动进度，隐藏音量和亮度
 */
public class GesturesTouchListener implements View.OnTouchListener {
    private final ComponentControllerGestures gestures;
    private final GestureDetector detector;

    public GesturesTouchListener(ComponentControllerGestures gestures, GestureDetector detector) {
        this.gestures = gestures;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // seekBy leaves seekPosition non-zero while a seek drag is in progress.
            if (gestures.seekPosition != 0) {
                // setTouching(false) is sent only when a seek drag took place.
                gestures.control.setTouching(false);
            }
            gestures.volumeLayout.setVisibility(View.GONE);
            gestures.brightnessLayout.setVisibility(View.GONE);
            // Clearing the position means the next touch is not taken for a seek unless seekBy
            // sets it again.
            gestures.seekPosition = 0;
        }
        return true;
    }
}
