/*
 * Every click runs three steps in order: close the share dialog, reset the record component's
 * state, then restart playback through its controller.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.view.View;

import com.evtalor.framework.model.ShareModel;

/**
 * 分享对话框的按钮：关闭对话框，丢弃录制并继续播放
 */
public class ShareClickListener implements View.OnClickListener {
    private final ComponentRecord record;
    private final ShareModel shareModel;

    public ShareClickListener(ComponentRecord record, ShareModel shareModel) {
        this.record = record;
        this.shareModel = shareModel;
    }

    @Override
    public void onClick(View v) {
        record.shareDialog.dismiss();
        record.resetState();
        record.controller.start();
    }
}
