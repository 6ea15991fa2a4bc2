// Stand-in for the Tencent X5 (TBS) QbSdk, which no package registry serves. The X5 core is not
// used here (com.tencent.smtt.sdk.WebView shows pages with android.webkit), so its set-up calls do
// nothing more.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public enum WebviewInitType {
        FIRSTUSE_AND_PRELOAD
    }

    /** Told the result of initX5Environment; the callers pass none. */
    public interface PreInitCallback {
    }

    public static void allowThirdPartyAppDownload(boolean allow) {
    }

    /**
     * Does nothing and never calls back, unlike X5, which loads its core.
     */
    public static void initX5Environment(Context context, WebviewInitType type, PreInitCallback callback) {
    }
}
