/*
 * A thin facade whose add and remove calls go straight to ActivityProvider's register and
 * unregister, so both views of the stack share one list.
 */
package com.evtalor.framework.system;

import android.app.Activity;

import com.evtalor.framework.frame.BaseSystem;

/**
 * Activity栈,Activity保存在ActivityProvider中,所以当前Activity和存活列表与框架的其它页面一致
 */
public class ActivityStackSystem extends BaseSystem {

    public void addActivity(Activity activity) {
        getSystem(ActivityProvider.class).register(activity);
    }

    public void removeActivity(Activity activity) {
        getSystem(ActivityProvider.class).unregister(activity);
    }
}
