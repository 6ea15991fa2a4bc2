/*
 * One click listener serves two owners, and the constructor used decides which field is set.
 * onClick either sends the current commentEdit text through a ComponentBottom or asks a
 * ComponentControllerBottom to show the sender anchored at the clicked view.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 底部菜单栏：发送弹幕面板里的发送按钮；底部控制器：打开发送弹幕面板
 */
public class DanmakuSendClickListener implements View.OnClickListener {
    private ComponentBottom bottom;
    private ComponentControllerBottom controllerBottom;

    public DanmakuSendClickListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    public DanmakuSendClickListener(ComponentControllerBottom controllerBottom) {
        this.controllerBottom = controllerBottom;
    }

    @Override
    public void onClick(View v) {
        // Each constructor sets only one field, so a null bottom means controllerBottom was given.
        if (bottom != null) {
            bottom.sendDanmaku(bottom.commentEdit.getText().toString());
        } else {
            controllerBottom.showDanmakuSender(v);
        }
    }
}
