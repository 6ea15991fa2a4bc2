/*
 * Each frame sets the target's vertical offset to the animator's value, which is cast to Integer,
 * so the animator must produce int values.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 底部控制条上滑显示时移动它
 */
public class ShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View target;

    public ShowUpdateListener(View target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        target.setTranslationY((Integer) animation.getAnimatedValue());
    }
}
