/*
 * Animator update listener that moves the target on every frame by setting its Y translation to
 * the animator's current value.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 底部控制条下滑隐藏时移动它
 */
public class HideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View target;

    public HideUpdateListener(View target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator that produces Integer values; a float animator would throw
        // ClassCastException here.
        target.setTranslationY((Integer) animation.getAnimatedValue());
    }
}
