/*
 * Runs while an activity is being destroyed; its only cleanup is the optional cancelling of that
 * activity's HTTP requests through HttpService.
 */
package com.evtalor.framework.system;

import android.app.Activity;

import com.evtalor.framework.frame.BaseSystem;
import com.evtalor.framework.system.http.HttpService;

/**
 * Activity销毁时的清理,在Activity出栈之前调用
 */
public class ActivityCleanSystem extends BaseSystem {

    /**
     * @param cancelRequests 是否取消该Activity未完成的网络请求
     */
    public void clean(Activity activity, boolean cancelRequests) {
        // With false, the method does nothing.
        if (cancelRequests) {
            getSystem(HttpService.class).cancelAll(activity);
        }
    }
}
