/*
 * Hands each request, with its tag and callback, unchanged to the HttpService component obtained
 * through getSystem, and keeps no state of its own.
 */
package com.evtalor.framework.system.http;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.HttpRequest;
import com.evtalor.framework.system.callback.RequestCallback;

/**
 * 网络请求系统, 通过 HttpService 发送
 */
public class SystemHttp extends FrameworkComponent {

    public <T> void request(Object tag, HttpRequest request, RequestCallback<T> callback) {
        getSystem(HttpService.class).request(tag, request, callback);
    }
}
