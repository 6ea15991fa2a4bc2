package com.evtalor.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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
        // A null config falls back to a builder with setReleaseMode(true). The config is stored
        // before InitModule is requested, so it can read Framework.config.
        Framework.config = config == null ? new FrameworkConfig.ConfigBuilder().setReleaseMode(true).build() : config;
        ServiceLocator.getInstance().getService(InitModule.class);
    }

    /**
     * 应用信息
     */
    public static class AppInfo {

        /**
         * 获取渠道号,取自AndroidManifest中的UMENG_CHANNEL,没有时返回空字符串
         */
        public static String getChannel() {
            try {
                ApplicationInfo info = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                    return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
