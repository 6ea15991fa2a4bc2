/*
 * Reduces a request callback to a single onResult(success, text), optionally wrapped with a
 * loading dialog and a toast of the server's message. onStart shows the dialog when enabled is set
 * and onFinish dismisses it, so both flags must be set before the request starts.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.util.AppUtils;

/**
 * 只关心成败的请求回调
 * <p>
 * Can be handed to HttpService directly (data arrives as JSON text) or called through
 * onResult by UserManager. On success onResult gets the data text, or the server's message when
 * there is no data; on failure it gets the error message.
 */
public abstract class ResultCallback extends BaseRequestCallback<String> {

    /**
     * 是否把服务端的提示信息显示为 Toast. UserManager sets it where it has shown a loading
     * dialog, which is then dismissed when the request finishes.
     */
    public boolean showMessage;
    /**
     * 是否在请求期间显示加载框
     */
    public boolean enabled;

    public abstract void onResult(boolean success, String result);

    @Override
    public void onStart() {
        super.onStart();
        // Uses whatever activity is current when the request starts.
        if (enabled) {
            AppUtils.showLoading(ServiceLocator.getInstance().getSystem(ActivityProvider.class).getCurrentActivity());
        }
    }

    @Override
    public void onSuccess(String data, ResponseError error) {
        super.onSuccess(data, error);
        String message = error != null ? error.message : null;
        if (showMessage) {
            ToastUtils.showToast(message);
        }
        // Data wins over the message: with non-null data the message is not passed on; with null
        // data, the server's message (or null) is passed.
        onResult(true, data != null ? data : message);
    }

    /**
     * HttpService calls this after onFailure, and UserManager calls it alone when it refuses a
     * request before sending it.
     */
    @Override
    public void onError(ResponseError error) {
        super.onError(error);
        String message = error != null ? error.message : null;
        if (showMessage) {
            ToastUtils.showToast(message);
        }
        onResult(false, message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // With neither flag set, no dialog belongs to this request, so none is dismissed.
        if (enabled || showMessage) {
            AppUtils.dismissLoading();
        }
    }
}
