/*
 * Click handler for the title bar's danmu button: the button's activated state is the switch
 * itself, and each click flips it and passes the new value on.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 弹幕开关，按钮的激活状态跟随开关
 */
public class DanmuClickListener implements View.OnClickListener {
    private final ComponentTitle title;

    public DanmuClickListener(ComponentTitle title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // The new value is read before the flip, so the view and the controller always receive the
        // same state.
        boolean enabled = !title.danmuView.isActivated();
        title.danmuView.setActivated(enabled);
        // With no controller yet, only the button changes.
        if (title.controller != null) {
            title.controller.setHideAdvert(enabled);
        }
    }
}
