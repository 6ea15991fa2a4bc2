/*
 * Calls start on the ComponentBottom's controller each time the popup this listener is set on is
 * dismissed, whichever path closed it.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.widget.PopupWindow;

/**
 * 发送弹幕面板关闭后继续播放，打开面板时暂停了播放
 */
public class DanmakuDismissListener implements PopupWindow.OnDismissListener {
    private final ComponentBottom bottom;

    public DanmakuDismissListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onDismiss() {
        bottom.controller.start();
    }
}
