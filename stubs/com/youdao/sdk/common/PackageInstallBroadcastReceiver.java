// Stand-in for the youdao ad SDK's package install receiver (com.youdao.sdk.common), which no package
// registry serves: registered before a downloaded ad app is installed, it notes the install.
package com.youdao.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.youdao.sdk.other.Log2;

public class PackageInstallBroadcastReceiver extends BroadcastReceiver {

    private static PackageInstallBroadcastReceiver receiver;

    public static synchronized void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new PackageInstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            Log2.info("package installed: " + intent.getData().getSchemeSpecificPart());
        }
    }
}
