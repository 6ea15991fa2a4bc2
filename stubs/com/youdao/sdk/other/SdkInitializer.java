// Stand-in for the youdao ad SDK's initialiser (an SDK class in com.youdao.sdk.other that the
// project's AppServiceInitTask uses; no package registry serves it): it keeps the application
// context the SDK was started with, once.
package com.youdao.sdk.other;

import android.content.Context;

public class SdkInitializer {

    private static final SdkInitializer instance = new SdkInitializer();

    private Context context;

    public static SdkInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            Log2.info("sdk initialised");
        }
    }
}
