// Stand-in for the youdao ad SDK's url helpers (an SDK class in com.youdao.sdk.other that the
// project's BrowserWebViewClient uses; no package registry serves it).
package com.youdao.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlUtils {

    /**
     * Whether url is an action the SDK carries out itself rather than a page to show. The one action
     * the stand-in knows is the download of an app package (a url whose path ends in ".apk");
     * actionType is taken as the callers pass it.
     */
    public static boolean isActionUrl(String url, String actionType) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    /** Whether url opens an app (a scheme other than http, https, javascript or about). */
    public static boolean isDeepLink(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                && !scheme.equalsIgnoreCase("javascript") && !scheme.equalsIgnoreCase("about");
    }

    /** Whether some activity on the device takes intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
