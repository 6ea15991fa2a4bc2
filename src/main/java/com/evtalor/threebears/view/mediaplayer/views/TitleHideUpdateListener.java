/*
 * Every frame sets the title bar's vertical offset to the animator's value; the value is cast to
 * Float, so the animator must produce floats.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;

/**
 * 标题栏上滑隐藏时移动它
 */
public class TitleHideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ComponentControllerTitle title;

    public TitleHideUpdateListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        title.setTranslationY((Float) animation.getAnimatedValue());
    }
}
