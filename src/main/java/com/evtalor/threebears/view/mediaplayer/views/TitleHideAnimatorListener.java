/*
 * Keeps the title bar visible while it slides out and sets it GONE only when the animator ends; a
 * cancelled animator also ends here.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 隐藏动画结束后才把标题栏设为GONE
 */
public class TitleHideAnimatorListener extends AnimatorListenerAdapter {
    private final ComponentControllerTitle title;

    public TitleHideAnimatorListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        title.setVisibility(View.GONE);
    }
}
