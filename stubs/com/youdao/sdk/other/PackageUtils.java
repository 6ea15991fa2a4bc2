// Stand-in for the youdao ad SDK's package helpers (an SDK class in com.youdao.sdk.other that the
// project's AppDownloader uses; no package registry serves it).
package com.youdao.sdk.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    public static boolean isInstalled(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
