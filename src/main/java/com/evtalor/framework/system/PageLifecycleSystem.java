/*
 * Forwards an activity's resume and pause to the AnalyticsComponent system, so page tracking
 * starts and stops with the page.
 */
package com.evtalor.framework.system;

import android.app.Activity;

import com.evtalor.framework.frame.BaseSystem;

/**
 * 页面生命周期,页面显示和隐藏时通知统计分析
 */
public class PageLifecycleSystem extends BaseSystem {

    public void onResume(Activity activity) {
        getSystem(AnalyticsComponent.class).resumeTracking(activity);
    }

    public void onPause(Activity activity) {
        getSystem(AnalyticsComponent.class).pauseTracking(activity);
    }
}
