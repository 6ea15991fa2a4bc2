/*
 * Only onAnimationEnd is overridden; a cancelled ValueAnimator also calls onAnimationEnd after
 * onAnimationCancel, so the title ends up GONE either way.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 上滑动画结束后才把头部设为GONE
 */
public class SlideUpEndListener extends AnimatorListenerAdapter {
    private final ComponentTitle title;

    public SlideUpEndListener(ComponentTitle title) {
        this.title = title;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        title.setVisibility(View.GONE);
    }
}
