// Stand-in for ExoPlayer's utility class, named c.s as the project calls it. No registry serves
// ExoPlayer.
package com.google.android.exoplayer2.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class s {

    private s() {
    }

    /** A user agent of the form "name/versionName (Linux;Android release)". */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // ExoPlayer's version also appends its own library name and version, which this one leaves
        // off.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
