// Stand-in for the youdao ad SDK's background service (com.youdao.sdk.common), which no package
// registry serves: the service whose application context AppServiceInitTask (com.youdao.sdk.other)
// initialises the SDK with. It is not bound to.
package com.youdao.sdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YouDaoAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
