/*
 * Runs the app service's startup: it initializes the SDK with the service's application context
 * and then, only when a network is available, updates the ad preloader and flushes it.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.common.YouDaoAppService;
import com.youdao.sdk.nativeads.AdPreloader;

public class AppServiceInitTask implements Runnable {

    final YouDaoAppService service;

    public AppServiceInitTask(YouDaoAppService youDaoYouDaoAppService) {
        this.service = youDaoYouDaoAppService;
    }

    @Override
    public void run() {
        SdkInitializer.getInstance().init(service.getApplicationContext());
        // Initialization always runs, but preloading is skipped while offline.
        if (NetworkUtils.isNetworkAvailable(service.getApplicationContext())) {
            AdPreloader adManager =
                    AdPreloader.getInstance();
            adManager.update(service.getApplicationContext(), false);
            adManager.flush(service.getApplicationContext());
        }
    }

}
