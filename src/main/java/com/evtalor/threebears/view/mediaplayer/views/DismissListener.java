/*
 * Popup dismiss handler that hides the soft keyboard opened for the danmaku input, using the input
 * field's window token to find the window.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.widget.PopupWindow;

/**
 * 发送弹幕面板关闭时收起键盘
 */
public class DismissListener implements PopupWindow.OnDismissListener {
    private final ComponentControllerBottom bottom;

    public DismissListener(ComponentControllerBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onDismiss() {
        bottom.inputMethodManager.hideSoftInputFromWindow(bottom.commentInput.getWindowToken(), 0);
    }
}
