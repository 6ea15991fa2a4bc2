/*
 * Reads the level and scale extras of a battery broadcast, turns them into a percentage, and
 * pushes it to every BatteryView sitting directly in the title bar.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtalor.framework.widget.BatteryView;

/**
 * 电量变化时更新标题栏里的电池
 */
public class TitleBatteryReceiver extends BroadcastReceiver {
    private final ComponentControllerTitle title;

    public TitleBatteryReceiver(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to -1; a missing level, or a scale of 0 or less, sends -1 to the
        // battery views.
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // Multiplying first keeps integer division exact: level 45 of scale 50 gives 90.
        int percent = level >= 0 && scale > 0 ? (100 * level) / scale : -1;
        // With no title bar the broadcast is ignored.
        if (title.titleBar != null) {
            // Only direct children are checked, so a BatteryView nested deeper is never updated.
            for (int i = 0; i < title.titleBar.getChildCount(); i++) {
                if (title.titleBar.getChildAt(i) instanceof BatteryView) {
                    ((BatteryView) title.titleBar.getChildAt(i)).setPower(percent);
                }
            }
        }
    }
}
