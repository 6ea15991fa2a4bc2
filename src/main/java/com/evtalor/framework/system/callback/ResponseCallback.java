/*
 * Holds what is needed to send one request again later: the HttpRequest and the type its data is
 * parsed into. Both fields are final and set only by the constructor.
 */
package com.evtalor.framework.system.callback;

import com.evtalor.framework.model.HttpRequest;

import java.lang.reflect.Type;

/**
 * 一次请求的响应处理信息: 要发送的请求和 data 要解析成的类型.
 * HttpService creates one per request; a request that waits for a sign is kept together with it
 * (PendingRequest) and sent again from it.
 */
public class ResponseCallback<T> {

    private final HttpRequest request;
    /**
     * Comes from HttpService.getDataType: a Class or ParameterizedType, or Object.class when no
     * type argument was found.
     */
    private final Type dataType;

    public ResponseCallback(HttpRequest request, Type dataType) {
        this.request = request;
        this.dataType = dataType;
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * 回调数据的类型（RequestCallback 的类型参数）
     */
    public Type getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "ResponseCallback{" +
                "request=" + request +
                ", dataType=" + dataType +
                '}';
    }
}
