/*
 * Sets the title bar's translationY from the animator on each frame; the value is cast to Float,
 * so only animators producing floats fit.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;

/**
 * 标题栏下滑显示时移动它
 */
public class TitleShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ComponentControllerTitle title;

    public TitleShowUpdateListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        title.setTranslationY((Float) animation.getAnimatedValue());
    }
}
