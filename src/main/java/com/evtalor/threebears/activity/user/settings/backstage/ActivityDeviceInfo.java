/*
 * Shows the device and app details that the feedback screen passes as string extras, one labelled
 * line per key, in a fixed order. The screen only reads the intent and makes no requests.
 */
package com.evtalor.threebears.activity.user.settings.backstage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;

/**
 * 设备信息 (后台), opened from the feedback screen's hidden entry. It shows the values the
 * feedback screen passes: deviceId, deviceName, androidVersion, appVersion, channel and
 * deviceType. A missing value is shown as "null".
 */
public class ActivityDeviceInfo extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        TextView infoText = (TextView) findViewById(R.id.tv_device_info);
        Bundle extras = getIntent().getExtras();
        // With no extras, an empty Bundle stands in, so each getString returns null instead of the
        // first call throwing on a null Bundle.
        if (extras == null) {
            extras = new Bundle();
        }
        String info = "设备标识: " + extras.getString("deviceId")
                + "\n设备名称: " + extras.getString("deviceName")
                + "\nAndroid版本: " + extras.getString("androidVersion")
                + "\nApp版本: " + extras.getString("appVersion")
                + "\n渠道: " + extras.getString("channel")
                + "\n设备型号: " + extras.getString("deviceType");
        infoText.setText(info);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "设备信息";
    }
}
