/*
 * Reads the app's version name from the package manager, returning an empty string instead of null
 * or an error.
 */
package com.evtalor.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 框架通用工具
 */
public class FrameworkUtils {

    /**
     * 应用版本名(manifest的versionName)，取不到时为空串
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Flag 0 asks for no extra package data; only versionName is read. The name can be
            // absent from the manifest, which is why null is mapped to an empty string.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
