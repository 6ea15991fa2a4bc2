/*
 * A share dispatcher that holds at most one live share component. share releases the old
 * component, builds a QQ or QQ zone component according to ShareInfo.type and runs it.
 * onActivityResult forwards results to whichever component is current, and onRelease frees that
 * component when the system itself is released.
 */
package com.evtalor.framework.system;

import android.content.Context;
import android.content.Intent;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.frame.BaseSystem;
import com.evtalor.framework.net.QqShareComponent;
import com.evtalor.framework.net.QzoneShareComponent;
import com.evtalor.framework.net.ShareComponent;

/**
 * 分享和Activity结果处理
 * share() starts the share component for ShareInfo.type; the SDK reports its result through the
 * host activity's onActivityResult, which the activities pass on here.
 */
public class ActivityResultHandler extends BaseSystem {

    /** 分享平台:QQ */
    private static final int TYPE_QQ = 3;
    /** 分享平台:QQ空间 */
    private static final int TYPE_QZONE = 4;

    /**
     * Stays set after execute until the next share or onRelease, so later activity results still
     * reach it; null when no component was built.
     */
    private ShareComponent shareComponent;

    @Override
    protected void onRelease() {
        super.onRelease();
        releaseShare();
    }

    /**
     * 分享
     * context must be an Activity. The previous share component is released first. Only QQ (3)
     * and QQ zone (4) have a component; any other type reports onError at once.
     */
    public void share(Context context, ShareInfo shareInfo, ShareCallback callback) {
        // Releasing first means a component from an earlier share stops receiving results as soon
        // as a new share starts.
        releaseShare();
        switch (shareInfo.type) {
            case TYPE_QQ:
                shareComponent = new QqShareComponent(context, shareInfo, callback);
                break;
            case TYPE_QZONE:
                shareComponent = new QzoneShareComponent(context, shareInfo, callback);
                break;
            default:
                if (callback != null) {
                    // An unsupported type fails synchronously on the calling thread and leaves
                    // shareComponent null, so later activity results are ignored.
                    callback.onError(shareInfo.type, "不支持的分享平台");
                }
                return;
        }
        shareComponent.execute();
    }

    /**
     * 把Activity结果交给当前的分享组件
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded without filtering on requestCode; the component decides whether
        // the code belongs to it.
        if (shareComponent != null) {
            shareComponent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 同onActivityResult
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    private void releaseShare() {
        if (shareComponent != null) {
            shareComponent.release();
            shareComponent = null;
        }
    }

    /**
     * 分享结果回调,type为ShareInfo.type
     */
    public static abstract class ShareCallback implements com.evtalor.framework.system.share.ShareCallback {

        /**
         * Adapts the share package's callback: onSuccess and onFailure map to onComplete and
         * onError with the same platform number, and onCancel stays abstract.
         */
        public abstract void onComplete(int type);

        public abstract void onError(int type, String msg);

        @Override
        public abstract void onCancel(int type);

        @Override
        public void onSuccess(int platform) {
            onComplete(platform);
        }

        @Override
        public void onFailure(int platform, String message) {
            onError(platform, message);
        }
    }
}
