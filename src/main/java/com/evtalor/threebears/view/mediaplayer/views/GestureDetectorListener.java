/*
 * Scroll handler that decides once per touch whether a drag seeks, changes volume or changes
 * brightness, then sends every later scroll step to that one action on the shared
 * ComponentGestures. onDown records in gestureMode which half of the screen was touched, and the
 * first scroll turns that into a gesture code through resolveGesture. The code stays in
 * gestureFlagO until GestureTouchListener sets it back to 0 on release.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 把一次拖动变成快进快退、音量或亮度：左半屏竖直拖动调亮度，右半屏调音量，水平拖动调进度。
 * 一次触摸只做其中一种，由 GestureTouchListener 在抬起时复位。
 */
public class GestureDetectorListener implements GestureDetector.OnGestureListener {
    private final ComponentGestures gestures;

    public GestureDetectorListener(ComponentGestures gestures) {
        this.gestures = gestures;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // 0 on the left half, 1 on the right half; resolveGesture turns them into 3 and 2.
        gestures.gestureMode = e.getX() < gestures.screenWidth / 2 ? 0 : 1;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // While gestures are disabled, scrolls are not consumed and no gesture is chosen, so the
        // flag stays 0.
        if (!gestures.gesturesEnabled) {
            return false;
        }
        // The gesture is fixed on the first event that passes the touch slop.
        if (gestures.gestureFlagO == 0) {
            gestures.gestureFlagO = gestures.resolveGesture(distanceX, distanceY);
        }
        // distanceX and distanceY are the change since the previous scroll event, old minus new,
        // so dragging right by 20 pixels arrives as distanceX of -20.
        if (gestures.gestureFlagO == 1) {
            gestures.seekBy(distanceX);
        } else if (gestures.gestureFlagO == 2) {
            gestures.adjustVolume(distanceX, distanceY);
        } else if (gestures.gestureFlagO == 3) {
            gestures.adjustBrightness(distanceX, distanceY);
        }
        // Any other code from resolveGesture triggers no action, but the scroll is still consumed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
