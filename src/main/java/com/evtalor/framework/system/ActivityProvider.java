/*
 * Keeps the live activities in registration order, so the last entry stands for the top activity;
 * ActivityStackSystem registers and unregisters activities through it. The list exists only
 * between onInit and onRelease, so every other method must be called within that window.
 */
package com.evtalor.framework.system;

import android.app.Activity;

import com.evtalor.framework.frame.BaseSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理器,按创建顺序保存存活的Activity,最后一个是当前(栈顶)Activity
 */
public class ActivityProvider extends BaseSystem {

    private List<Activity> activities;

    @Override
    protected void onInit() {
        super.onInit();
        activities = new ArrayList<>();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        activities.clear();
        activities = null;
    }

    /**
     * 登记Activity,已登记的不会重复加入
     */
    public void register(Activity activity) {
        // The check makes register idempotent: registering the same activity again keeps its first
        // position.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 获取当前(栈顶)Activity,没有时返回null
     */
    public Activity getCurrentActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        // With activities [A, B, C], this returns C, the most recently registered activity that is
        // still listed.
        return activities.get(activities.size() - 1);
    }

    /**
     * 同getCurrentActivity
     */
    public Activity getActivity() {
        return getCurrentActivity();
    }

    /**
     * Returns the live list, oldest first. finishActivity removes its entry from this list at
     * once, so callers that walk it while finishing must step back one index.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * 关闭Activity并移出列表
     */
    public void finishActivity(Activity activity) {
        // Removing the entry before finish takes it out of getCurrentActivity at once, and the
        // isFinishing check keeps an activity from being finished twice.
        activities.remove(activity);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
