/*
 * Hands the back press to the title's controller, which decides what going back does; the clicked
 * view is ignored.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 标题栏返回按钮
 */
public class TitleBackClickListener implements View.OnClickListener {
    private final ComponentControllerTitle title;

    public TitleBackClickListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        title.controller.onBack();
    }
}
