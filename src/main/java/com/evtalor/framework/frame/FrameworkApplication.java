/*
 * Application subclass that enables MultiDex as soon as the base context attaches, then
 * initializes the framework in release mode and looks up the ColorProvider at startup.
 */
package com.evtalor.framework.frame;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.evtalor.framework.Framework;
import com.evtalor.framework.FrameworkConfig;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;

/**
 * 继承Application使用框架
 *
 */
public class FrameworkApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load by the time the framework starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化框架
        FrameworkConfig frameworkConfig = new FrameworkConfig.ConfigBuilder()
                .setReleaseMode(true)
                .build();
        Framework.init(this, frameworkConfig);

        // 初始化ThemeUtil管理器
        ServiceLocator.getInstance().getService(ColorProvider.class);
    }
}
