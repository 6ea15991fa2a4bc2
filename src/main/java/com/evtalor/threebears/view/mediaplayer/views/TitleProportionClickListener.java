/*
 * Shows the title's aspect ratio popup on every click, ignoring the clicked view; how the popup
 * behaves is decided inside the title component.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 显示画面比例选择
 */
public class TitleProportionClickListener implements View.OnClickListener {
    private final ComponentControllerTitle title;

    public TitleProportionClickListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        title.showAspectPopup();
    }
}
