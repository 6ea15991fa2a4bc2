/*
 * Hides the keyboard from the comment input of a ComponentControllerBottom and dismisses its send
 * popup, reading both fields at click time.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

/**
 * 关闭发送弹幕面板
 */
public class BackClickListener implements View.OnClickListener {
    private final ComponentControllerBottom bottom;

    public BackClickListener(ComponentControllerBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        bottom.inputMethodManager.hideSoftInputFromWindow(bottom.commentInput.getWindowToken(), 0);
        bottom.sendPopup.dismiss();
    }
}
