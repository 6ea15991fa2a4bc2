/*
 * Application entry point. It starts the framework and connects the HTTP service to the project's
 * signing system, and does this in every process. Only in the process whose name equals the
 * package name does it go on to create the color provider, start analytics with the app channel,
 * start the download service and set up the X5 webview environment. Other processes of the app
 * skip these steps.
 */
package com.evtalor.threebears.frame;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.FrameworkConfig;
import com.evtalor.framework.frame.FrameworkApplication;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.Keys;
import com.evtalor.threebears.downloadvideos.downloadprocess.DownloadVideoService;
import com.evtalor.threebears.system.HttpSignSystem;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

public class CustomApplication extends FrameworkApplication
{
    private String tag = "CustomApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Framework.init(this, new FrameworkConfig.ConfigBuilder().setReleaseMode(false).build());
        //设置签名系统
        ServiceLocator.getInstance().getSystem(HttpService.class).setSignSystem(
                ServiceLocator.getInstance().getSystem(HttpSignSystem.class));
        // Android creates the Application once per process, so this check keeps services and SDK
        // setup from running again in secondary processes.
        if(isMainProcess(this)) {
            //启动颜色系统
            ServiceLocator.getInstance().getSystem(ColorProvider.class);
            //初始化统计平台
            initAnalytics();

            //启动下载服务
            startDownloadService();
            //初始化x5内核环境
            initX5Environment();
        }
    }

    /**
     * 判断是否为主进程
     */
    private boolean isMainProcess(Context context) {
        String processName = ToastUtils.getProcessName();
        // A null or empty process name counts as not the main process, so startup work is skipped
        // when the name cannot be read.
        return !TextUtils.isEmpty(processName) && processName.equals(context.getPackageName());
    }

    /**
     * 初始化统计平台
     */
    private void initAnalytics()
    {
        String customChannel = ToastUtils.getChannel();
        //初始化友盟统计
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(
                this, Keys.UMENG_APP_KEY, customChannel));
    }

    /**
     * 启动下载服务
     */
    private  void startDownloadService(){
        Intent intent = new Intent(CustomApplication.this, DownloadVideoService.class);
        startService(intent);
    }

    /**
     * 初始化x5内核环境
     */
    private  void  initX5Environment(){
        QbSdk.allowThirdPartyAppDownload(true);
        // The null argument means no callback is given for the result of the setup.
        QbSdk.initX5Environment(this, QbSdk.WebviewInitType.FIRSTUSE_AND_PRELOAD,  null);
    }

}
