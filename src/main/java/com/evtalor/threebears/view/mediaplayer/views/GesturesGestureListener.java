/*
 * Scroll handler that picks one action per touch (seek, volume or brightness) and sends each
 * scroll step to it on ComponentControllerGestures. Unlike GestureDetectorListener, this class
 * keeps the chosen gesture in its own gestureType field and clears it in onDown, so no other class
 * has to reset it. onDown also stores the touched screen half in gestureDirection for
 * getGestureType.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 把一次拖动变成快进快退、音量或亮度：左半屏竖直拖动调亮度，右半屏调音量，水平拖动调进度。
 * 一次触摸只做其中一种，按下时复位。
 */
public class GesturesGestureListener implements GestureDetector.OnGestureListener {
    private final ComponentControllerGestures gestures;
    /**
     * 0 until the first event past the touch slop decides the gesture of this touch.
     */
    private int gestureType;

    public GesturesGestureListener(ComponentControllerGestures gestures) {
        this.gestures = gestures;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Resetting on down rather than on release means every new touch starts undecided, even if
        // the previous touch was cancelled.
        gestureType = 0;
        // 0 on the left half, 1 on the right half; getGestureType turns them into 3 and 2.
        gestures.gestureDirection = e.getX() < gestures.screenWidth / 2 ? 0 : 1;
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
        // While disabled, scrolls are not consumed and gestureType stays 0.
        if (!gestures.enabled) {
            return false;
        }
        if (gestureType == 0) {
            gestureType = gestures.getGestureType(distanceX, distanceY);
        }
        // distanceX and distanceY are old minus new positions since the last scroll, so a drag to
        // the right gives a negative distanceX.
        if (gestureType == 1) {
            gestures.seekBy(distanceX);
        } else if (gestureType == 2) {
            gestures.adjustVolume(distanceX, distanceY);
        } else if (gestureType == 3) {
            gestures.adjustBrightness(distanceX, distanceY);
        }
        // Any other value from getGestureType performs no action, but the scroll is still
        // consumed.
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
