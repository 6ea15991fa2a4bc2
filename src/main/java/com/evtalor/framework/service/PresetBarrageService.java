/*
 * A component that forwards preset barrage requests unchanged to HttpService, so sending,
 * callbacks and cancellation follow HttpService's handling.
 */
package com.evtalor.framework.service;

import android.content.Context;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.model.HttpRequest;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.system.http.HttpService;

/**
 * 预设弹幕的请求服务, 通过 HttpService 发送
 */
public class PresetBarrageService extends FrameworkComponent {

    /**
     * The caller chooses the callback's type T; this method adds nothing between the call and
     * HttpService.
     */
    public <T> void request(Context context, HttpRequest request, RequestCallback<T> callback) {
        getSystem(HttpService.class).request(context, request, callback);
    }
}
