/*
 * Global layout listener that refreshes the content view's lock, danmaku and record buttons with
 * the current playback position after each layout pass. It does nothing until a controller is set.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.ViewTreeObserver;

/**
 * 布局变化（例如旋转）后按控制条状态刷新锁屏、弹幕和录制按钮
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MediaContentView content;

    public LayoutListener(MediaContentView content) {
        this.content = content;
    }

    @Override
    public void onGlobalLayout() {
        if (content.controller != null) {
            content.updatePlaybackControls(content.controller.getCurrentPosition());
        }
    }
}
