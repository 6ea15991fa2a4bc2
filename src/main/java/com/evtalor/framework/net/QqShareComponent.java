/*
 * Shares a link to QQ through the Tencent SDK. execute() builds the share parameters from
 * shareInfo and opens the share UI. The result returns through onActivityResult for code 10103 to
 * ShareListener, which reports shareInfo.type to the callback.
 */
package com.evtalor.framework.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.share.ShareCallback;

public class QqShareComponent extends ShareComponent {

    private Tencent tencent;

    private IUiListener shareListener;

    public QqShareComponent(Context context, ShareInfo shareInfo, ShareCallback callback) {
        this.context = context;
        this.shareInfo = shareInfo;
        this.callback = callback;
        // The Tencent instance uses shareInfo.key, so shareInfo must not be null.
        tencent = Tencent.createInstance(shareInfo.key, context);
        shareListener = new ShareListener();
    }

    @Override
    public void release() {
        super.release();
        context = null;
        // tencent is null after a first release, so calling release twice does not call
        // releaseResource again.
        if (tencent != null) {
            tencent.releaseResource();
            tencent = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (shareListener != null) {
            shareListener = null;
        }
    }

    @Override
    public void execute() {
        final Bundle params = new Bundle();
        params.putString("title", shareInfo.title);
        params.putString("summary", shareInfo.content);
        params.putString("targetUrl", shareInfo.url);
        // imageUrl is sent only when it is non-null and non-empty.
        if (shareInfo.imageUrl != null && !shareInfo.imageUrl.equals("")) {
            params.putString("imageUrl", shareInfo.imageUrl);
        }
        params.putString("appName", "示例应用");
        params.putInt("req_type", 1);
        params.putInt("cflag", 0);

        // The context must be an Activity, otherwise the cast throws ClassCastException.
        tencent.shareToQQ((Activity) context, params, shareListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    /**
     * Each method checks callback for null, so results that arrive after release() are dropped.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // shareInfo.type is passed to every callback so the caller can tell which target
            // reported.
            if (callback != null) callback.onSuccess(shareInfo.type);
        }

        @Override
        public void onError(UiError uiError) {
            if (callback != null) callback.onFailure(shareInfo.type, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            if (callback != null) callback.onCancel(shareInfo.type);
        }
    }
}
