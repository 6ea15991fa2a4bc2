/*
 * Registers and unregisters a NetworkReceiver for connectivity-change broadcasts on the
 * application context, so the registration is not tied to any single Activity. Both methods ignore
 * a null receiver.
 */
package com.evtalor.threebears.receiver;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evtalor.framework.Framework;
import com.evtalor.play.Logger2;

/**
 * 在 Application 上注册和注销广播接收者
 */
public class ApplicationReceiver {

    private static final String TAG = "ApplicationReceiver";

    /**
     * 注册网络变化广播
     */
    public static void register(NetworkReceiver receiver) {
        if (receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Framework.appContext.registerReceiver(receiver, filter);
    }

    /**
     * 注销, 未注册过的接收者只记录日志
     */
    public static void unregister(NetworkReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered;
            // catching it means repeated or unmatched unregister calls only log.
            Framework.appContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger2.d(TAG, "unregister: " + e.getMessage());
        }
    }
}
