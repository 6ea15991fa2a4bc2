/*
 * Every share outcome carries the platform; only a failure also carries a message.
 */
package com.evtalor.framework.system.share;

/**
 * 分享结果回调,platform为ShareInfo.type
 */
public interface ShareCallback {

    void onSuccess(int platform);

    void onFailure(int platform, String message);

    void onCancel(int platform);
}
