/*
 * Cancel button of the record edit dialog: it clears the recording state and then resumes playback
 * through the record component's controller.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.DialogInterface;

/**
 * 编辑对话框的取消：丢弃录制并继续播放
 */
public class RecordCancelListener implements DialogInterface.OnClickListener {
    private final ComponentRecord record;

    public RecordCancelListener(ComponentRecord record) {
        this.record = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        record.resetState();
        record.controller.start();
    }
}
