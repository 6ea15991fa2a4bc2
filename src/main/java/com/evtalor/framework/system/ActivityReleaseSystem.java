/*
 * Runs after an activity leaves the stack and drops the fragments FragmentManagerHelper kept for
 * that activity.
 */
package com.evtalor.framework.system;

import android.app.Activity;

import com.evtalor.framework.frame.BaseSystem;

/**
 * Activity出栈后释放与它相关的资源
 */
public class ActivityReleaseSystem extends BaseSystem {

    /**
     * 释放FragmentManagerHelper为该Activity保存的Fragment
     */
    public void release(Activity activity) {
        getSystem(FragmentManagerHelper.class).unregister(activity);
    }
}
