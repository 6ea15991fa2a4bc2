/*
 * Thin wrapper over Umeng's MobclickAgent: onInit turns on crash capture and encrypted upload,
 * resumeTracking and pauseTracking bracket activity sessions, and startPage and endPage bracket
 * named pages, which BaseFragment reports by class name.
 */
package com.evtalor.framework.system;

import android.content.Context;

import com.evtalor.framework.frame.FrameworkComponent;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计分析
 *
 */

public class AnalyticsComponent extends FrameworkComponent {

    @Override
    protected void onInit() {
        super.onInit();
        // These MobclickAgent calls run once per createSystem(); the channel is set where the app
        // starts analytics (UMAnalyticsConfig).
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.enableEncrypt(true);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    /**
     * Pair this with resumeTracking on the same context; FrameworkFragmentActivity calls the two
     * from onResume and onPause.
     */
    public void pauseTracking(Context context) {
        MobclickAgent.onPause(context);
    }

    public void resumeTracking(Context context) {
        MobclickAgent.onResume(context);
    }

    public void startPage(String page) {
        MobclickAgent.onPageStart(page);
    }

    public void endPage(String page) {
        MobclickAgent.onPageEnd(page);
    }
}
