/*
 * Base class for request callbacks. HttpService calls only the final dispatch methods; the hooks
 * exist for subclasses. For one request, dispatchStart runs first, then either dispatchSuccess or
 * dispatchFailure, then dispatchFinish. showMessage is a helper subclasses can call to show a
 * short toast.
 */
package com.evtalor.framework.system.callback;

import android.text.TextUtils;
import android.widget.Toast;

import com.evtalor.framework.Framework;
import com.evtalor.framework.bean.ErrorInfo;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.model.ResponseInfo;

/**
 * 网络请求回调, 全部在主线程回调.
 *      顺序: onStart -> onSuccess / onFailure -> onFinish
 *      T 是 data 要解析成的类型, 由匿名子类的类型参数决定, 例如 new XxxCallback<List<Video>>(){}.
 *      Every method has an empty body, so subclasses override only what they need; each outcome
 *      is delivered to all of its aliases (onSuccess / onResponse / handleSuccess, onFailure /
 *      onError / onFail / handleError, onFinish / onComplete).
 */
public abstract class RequestCallback<T> {

    /**
     * 请求开始
     */
    public void onStart() {
    }

    /**
     * 请求成功
     * @param data  解析后的数据
     * @param error 服务端返回的 code 和 message
     */
    public void onSuccess(T data, ResponseError error) {
    }

    public void onSuccess(T data, ErrorInfo error) {
    }

    public void onSuccess(T data, ResponseInfo error) {
    }

    public void onResponse(T data, ResponseError error) {
    }

    public void handleSuccess(T data, ResponseError error) {
    }

    /**
     * 请求失败: 服务端返回的 code 不是成功, 或者网络错误
     */
    public void onFailure(ResponseError error) {
    }

    public void onFailure(ErrorInfo error) {
    }

    public void onFailure(ResponseInfo error) {
    }

    public void onError(ResponseError error) {
    }

    public void onFail(ResponseError error) {
    }

    public void handleError(ResponseError error) {
    }

    /**
     * 请求结束, 成功和失败后都会回调
     */
    public void onFinish() {
    }

    public void onComplete() {
    }

    /**
     * 显示提示信息
     */
    public void showMessage(String message) {
        // Null or empty messages, and an unset application context, are skipped without any error.
        if (!TextUtils.isEmpty(message) && Framework.appContext != null) {
            Toast.makeText(Framework.appContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 由 HttpService 调用
     */
    public final void dispatchStart() {
        onStart();
    }

    /**
     * 由 HttpService 调用, 回调成功的全部方法
     */
    public final void dispatchSuccess(T data, ResponseInfo info) {
        // The casts pick which onSuccess overload receives the single ResponseInfo object; all
        // five hooks get the same data and info, in this order.
        onSuccess(data, (ResponseError) info);
        onSuccess(data, (ErrorInfo) info);
        onSuccess(data, info);
        onResponse(data, info);
        handleSuccess(data, info);
    }

    /**
     * 由 HttpService 调用, 回调失败的全部方法
     */
    public final void dispatchFailure(ResponseInfo info) {
        // Same fan-out as dispatchSuccess: the casts choose the onFailure overloads, and all six
        // hooks get the same info object in this order.
        onFailure((ResponseError) info);
        onFailure((ErrorInfo) info);
        onFailure(info);
        onError(info);
        onFail(info);
        handleError(info);
    }

    /**
     * 由 HttpService 调用
     */
    public final void dispatchFinish() {
        // onFinish runs before onComplete.
        onFinish();
        onComplete();
    }
}
