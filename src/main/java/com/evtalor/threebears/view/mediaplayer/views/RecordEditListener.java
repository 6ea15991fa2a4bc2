/*
 * Confirm button of the record edit dialog: it builds a ShareModel whose title is the text typed
 * in the dialog and opens the share dialog with the checkbox state.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evtalor.framework.model.ShareModel;

/**
 * 编辑对话框的确定：用输入的标题打开分享对话框
 */
public class RecordEditListener implements DialogInterface.OnClickListener {
    private final ComponentRecord record;
    private final EditText editText;
    private final CheckBox checkBox;

    public RecordEditListener(ComponentRecord record, EditText editText, CheckBox checkBox) {
        this.record = record;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareModel shareModel = new ShareModel();
        // The title is taken exactly as typed, with no trimming.
        shareModel.shareTitle = editText.getText().toString();
        // The checkbox value is passed as it is at the moment of the click.
        record.showShareDialog(shareModel, checkBox.isChecked());
    }
}
