/*
 * Holds the app context and the active configuration in static fields for the rest of the
 * framework. init stores both, uses a release-mode config when none is given, then fetches
 * InitModule from ServiceLocator.
 */
package com.evtalor.framework;

import android.content.Context;

import com.evtalor.framework.system.InitModule;
import com.evtalor.framework.system.ServiceLocator;

/**
 * 框架快速接入入口
 */
public class Framework {

    public static Context appContext;
    public static FrameworkConfig config;

    /**
     * 初始化Frame框架
     */
    public static void init(Context context, FrameworkConfig config) {
        appContext = context;
        // A null config becomes a builder config with setReleaseMode(true).
        Framework.config = config == null ? new FrameworkConfig.ConfigBuilder().setReleaseMode(true).build() : config;
        ServiceLocator.getInstance().getService(InitModule.class);
    }
}
