/*
 * Negative button handler for the download prompt dialog: it only dismisses the dialog and starts
 * no download; the stored prompt is never read.
 */
package com.youdao.sdk.other;

import android.content.DialogInterface;

import com.youdao.sdk.common.YouDaoNativeBrowser;

public class CancelClickListener implements DialogInterface.OnClickListener {

    final YouDaoNativeBrowser.DownloadPrompt owner;

    public CancelClickListener( YouDaoNativeBrowser.DownloadPrompt owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
