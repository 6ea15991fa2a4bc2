/*
 * Shares a ShareInfo to QQ Zone through the Tencent SDK and forwards the result to a
 * ShareCallback, tagged with shareInfo.type. The constructor creates the SDK instance from
 * shareInfo.key and the listener, and execute() builds the share bundle and starts the share from
 * the context, which must be an Activity. The hosting activity has to route its results into
 * onActivityResult so that the SDK can call the listener, and release() frees the SDK and drops
 * every reference.
 */
package com.evtalor.framework.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler.ShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ空间分享组件
 */
public class QzoneShareComponent extends ShareComponent {

	private Tencent tencent;
	private IUiListener listener;

	public QzoneShareComponent(Context context, ShareInfo shareInfo,
			ShareCallback callback) {
		this.context = context;
		this.shareInfo = shareInfo;
		this.callback = callback;
		this.tencent = Tencent.createInstance(this.shareInfo.key, this.context);
		this.listener = new QzoneListener();
	}

	@Override
	public void execute() {
		Bundle params = new Bundle();
		ArrayList<String> arrayList = new ArrayList<String>();
		// The image list stays empty when there is no image URL, so at most one image is sent.
		if (shareInfo.imageUrl != null && !shareInfo.imageUrl.equals("")) {
			arrayList.add(shareInfo.imageUrl);
		}
		params.putString("title", shareInfo.title);
		params.putString("summary", shareInfo.content);
		params.putString("targetUrl", shareInfo.url);
		params.putStringArrayList("imageUrl", arrayList);
		params.putString("appName", "示例应用");
		params.putInt("req_type", 1);
		params.putInt("req_type", 1);
		// The context is cast to Activity here, so a non-Activity context throws
		// ClassCastException.
		tencent.shareToQzone((Activity) context, params, listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10104: QQ空间分享的请求码
		if (requestCode == 10104) {
			// The SDK parses the returned Intent and calls the matching QzoneListener method,
			// which then reaches the callback.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					listener);
		}
	}

	@Override
	public void release() {
		// Once references are cleared, this component is not meant to be executed again.
		super.release();
		context = null;
		if (tencent != null) {
			tencent.releaseResource();
			tencent = null;
		}
		if (callback != null) {
			callback = null;
		}
		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * QQ空间分享结果回调类
	 */
	private class QzoneListener implements IUiListener {

		/**
		 * Every outcome passes shareInfo.type so the caller can tell which share channel finished.
		 */
		@Override
		public void onComplete(Object o) {
			if (callback != null) {
				callback.onSuccess(shareInfo.type);
			}
		}

		@Override
		public void onError(UiError e) {
			if (callback != null) {
				callback.onFailure(shareInfo.type, e.errorDetail);
			}
		}

		@Override
		public void onCancel() {
			if (callback != null) {
				callback.onCancel(shareInfo.type);
			}
		}
	}
}
