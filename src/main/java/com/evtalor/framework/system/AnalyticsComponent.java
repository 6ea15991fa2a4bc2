package com.evtalor.framework.system;

import android.content.Context;

import com.evtalor.framework.Framework;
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
        // These MobclickAgent calls run once per createSystem(); the channel comes from
        // Framework.AppInfo.
        MobclickAgent.b(true);
        MobclickAgent.a(true);
        MobclickAgent.c(Framework.AppInfo.getChannel());
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    public void pauseTracking(Context context) {
        MobclickAgent.b(context);
    }

    public void resumeTracking(Context context) {
        MobclickAgent.a(context);
    }

    /**
     * Callers should pass the same name to startPage and the matching endPage.
     */
    public void startPage(String page) {
        MobclickAgent.a(page);
    }

    public void endPage(String page) {
        MobclickAgent.b(page);
    }
}
