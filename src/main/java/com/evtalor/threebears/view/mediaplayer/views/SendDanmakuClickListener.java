/*
 * Forwards the tap, with the clicked view, to the content's bottom layout; when that layout
 * doesn't exist the tap does nothing.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 发射弹幕按钮：打开底部菜单栏的弹幕输入
 */
public class SendDanmakuClickListener implements View.OnClickListener {
    private final MediaContentView content;

    public SendDanmakuClickListener(MediaContentView content) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        if (content.bottomLayout != null) {
            content.bottomLayout.requestDanmakuInput(v);
        }
    }
}
