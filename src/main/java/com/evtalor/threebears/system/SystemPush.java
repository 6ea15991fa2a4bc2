/*
 * Turns the JSON text that a push notification left on the opening screen's intent into a
 * JSONObject. Every failure returns null, so callers need only one null check.
 */
package com.evtalor.threebears.system;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evtalor.framework.frame.FrameworkComponent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送数据
 * A screen opened from a push notification gets the push's custom data as JSON text in the
 * "push_data" extra.
 */
public class SystemPush extends FrameworkComponent {

    public static final String KEY_PUSH_DATA = "push_data";

    /**
     * 读取推送打开页面时带的数据, 不是从推送打开的返回 null
     */
    public JSONObject getPushData(Context context) {
        // Only an Activity carries a launching intent, so a Service or application context always
        // gives null.
        if (!(context instanceof Activity) || ((Activity) context).getIntent() == null) {
            return null;
        }
        String data = ((Activity) context).getIntent().getStringExtra(KEY_PUSH_DATA);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Text in the extra that is not a valid JSON object is logged and treated as no push data.
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
