package com.evtalor.framework.system.http;

import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.system.callback.ResponseCallback;

/**
 * 暂存请求的队列（签名系统）: 还不能发送的请求交给它, 条件满足后它再通过
 * HttpService.request(tag, callback, resultCallback) 发送
 */
public interface HttpRequestQueue {

    <T> void addRequest(Object tag, RequestCallback callback, ResponseCallback<T> resultCallback);

    /**
     * 移除此标签下所有暂存的请求
     */
    void removeRequest(Object tag);
}
