/*
 * Moves the title by the animator's current value each frame; the cast to Float means the animator
 * must be built with float values.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;

/**
 * 头部上滑隐藏时移动它
 */
public class SlideUpUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ComponentTitle title;

    public SlideUpUpdateListener(ComponentTitle title) {
        this.title = title;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        title.setTranslationY((Float) animation.getAnimatedValue());
    }
}
