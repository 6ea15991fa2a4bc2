/*
 * Animator listener that sets the target to GONE only once the hide animation ends, so the bar
 * stays visible while it slides away. Cancelling the animator also reaches onAnimationEnd.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 隐藏动画结束后才把底部控制条设为GONE
 */
public class HideAnimatorListener extends AnimatorListenerAdapter {
    private final View target;

    public HideAnimatorListener(View target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        target.setVisibility(View.GONE);
    }
}
