/*
 * Sends the typed danmaku text through the controller held by the ComponentControllerBottom it is
 * given, and reads the input, keyboard manager and popup from that same object.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.text.TextUtils;
import android.view.View;

import com.evtalor.threebears.util.AppUtils;

/**
 * 发送弹幕面板的发送按钮：空内容只提示，否则交给控制器发送，清空输入并关闭面板
 */
public class CommentSendClickListener implements View.OnClickListener {
    private final ComponentControllerBottom bottom;

    public CommentSendClickListener(ComponentControllerBottom bottom) {
        this.bottom = bottom;
    }

    @Override
    public void onClick(View v) {
        String content = bottom.commentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("弹幕不能为空");
            return;
        }
        // The text has already been read into content, so clearing the input afterwards does not
        // affect what is sent.
        bottom.controller.sendDanmaku(content);
        bottom.commentInput.setText("");
        // The keyboard is hidden using the input's window token, then the popup is dismissed.
        bottom.inputMethodManager.hideSoftInputFromWindow(bottom.commentInput.getWindowToken(), 0);
        bottom.sendPopup.dismiss();
    }
}
