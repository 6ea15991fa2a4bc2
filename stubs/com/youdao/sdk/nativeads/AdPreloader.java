// Stand-in for the youdao ad SDK's ad preloader (com.youdao.sdk.nativeads), which no package registry
// serves. There is no ad server behind the stand-in: it keeps no ads, so update and flush only note
// when they ran.
package com.youdao.sdk.nativeads;

import android.content.Context;

import com.youdao.sdk.other.Log2;

public class AdPreloader {

    private static final AdPreloader instance = new AdPreloader();

    private long lastUpdateTime;

    public static AdPreloader getInstance() {
        return instance;
    }

    /** Refreshes the preloaded ads; force asks for a refresh even if one ran lately. */
    public synchronized void update(Context context, boolean force) {
        lastUpdateTime = System.currentTimeMillis();
        Log2.info("ad preloader update, force=" + force);
    }

    /** Writes out what the preloader holds. */
    public synchronized void flush(Context context) {
        Log2.info("ad preloader flush, last update " + lastUpdateTime);
    }
}
