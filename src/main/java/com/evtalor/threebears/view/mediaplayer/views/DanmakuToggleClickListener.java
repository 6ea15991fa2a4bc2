/*
 * Click handler that turns the danmaku overlay on or off by forwarding every click to the bottom
 * bar's controller, which keeps the on/off state.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 切换弹幕开关
 */
public class DanmakuToggleClickListener implements View.OnClickListener {
    private final ComponentControllerBottom bottom;

    public DanmakuToggleClickListener(ComponentControllerBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        bottom.controller.toggleDanmaku();
    }
}
