package com.evtalor.threebears.receiver;

import android.content.BroadcastReceiver;

/**
 * 网络变化广播接收者
 * Registered through ApplicationReceiver.register; onReceive gets the
 * ConnectivityManager.CONNECTIVITY_ACTION broadcast, whose extras hold the NetworkInfo.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {
}
