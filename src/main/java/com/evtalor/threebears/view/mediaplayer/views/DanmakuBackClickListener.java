/*
 * Closes the danmaku popup of a ComponentBottom: it hides the keyboard from commentEdit first and
 * then dismisses the popup.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 关闭发送弹幕面板
 */
public class DanmakuBackClickListener implements View.OnClickListener {
    private final ComponentBottom bottom;

    public DanmakuBackClickListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        bottom.inputMethodManager.hideSoftInputFromWindow(bottom.commentEdit.getWindowToken(), 0);
        bottom.danmakuPopup.dismiss();
    }
}
