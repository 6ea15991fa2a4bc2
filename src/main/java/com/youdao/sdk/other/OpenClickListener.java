/*
 * Positive button handler for the download prompt: it asks the action dispatcher to download the
 * prompt's target with the prompt's context, and unlike the cancel handler it never calls dismiss.
 */
package com.youdao.sdk.other;

import android.content.DialogInterface;

import com.youdao.sdk.common.YouDaoNativeBrowser;

public class OpenClickListener implements DialogInterface.OnClickListener {

    final YouDaoNativeBrowser.DownloadPrompt owner;

    public OpenClickListener( YouDaoNativeBrowser.DownloadPrompt owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActionDispatcher.getInstance().download(YouDaoNativeBrowser.DownloadPrompt.getContext(owner), YouDaoNativeBrowser.DownloadPrompt.getTarget(owner));
    }
}
