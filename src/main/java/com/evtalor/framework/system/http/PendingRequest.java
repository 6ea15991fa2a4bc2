/*
 * Holds one request waiting to be sent: the tag it was made under, a RequestCallback, and a
 * ResponseCallback for its typed result. All three are fixed at construction.
 */
package com.evtalor.framework.system.http;

import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.system.callback.ResponseCallback;

/**
 * 等待发送的请求
 */
public class PendingRequest<T> {

    private final Object tag;
    private final RequestCallback callback;
    private final ResponseCallback<T> resultCallback;

    public PendingRequest(Object tag, RequestCallback callback, ResponseCallback<T> resultCallback) {
        this.tag = tag;
        this.callback = callback;
        this.resultCallback = resultCallback;
    }

    public Object getTag() {
        return tag;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public ResponseCallback<T> getResultCallback() {
        return resultCallback;
    }

    @Override
    public String toString() {
        // The text shows only tag and resultCallback; callback is not printed.
        return "PendingRequest{" +
                "tag=" + tag +
                ", resultCallback=" + resultCallback +
                '}';
    }
}
