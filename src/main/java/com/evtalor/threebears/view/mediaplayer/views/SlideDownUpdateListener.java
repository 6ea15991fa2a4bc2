/*
 * Copies the animator's value into the title's translationY on every frame; the value is cast to
 * Float, so the animator must produce floats.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;

/**
 * 头部下滑显示时移动它
 */
public class SlideDownUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ComponentTitle title;

    public SlideDownUpdateListener(ComponentTitle title) {
        this.title = title;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        title.setTranslationY((Float) animation.getAnimatedValue());
    }
}
