/*
 * Starts an Activity by class, optionally carrying a Bundle of extras, and adds the new-task flag
 * when the given Context is not an Activity.
 */
package com.evtalor.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity跳转
 */
public class ActivityUtils {

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz, null);
    }

    /**
     * bundle为null时不带参数; 非Activity的context会加上FLAG_ACTIVITY_NEW_TASK
     */
    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // An Activity context starts the screen in its own task; other contexts, such as the
        // application, have no task of their own, so the new-task flag is required for the start
        // to be accepted.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
