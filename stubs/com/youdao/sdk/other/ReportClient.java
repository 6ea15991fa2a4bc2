// Stand-in for the youdao ad SDK's report client (an SDK class in com.youdao.sdk.other that the
// project's AppDownloader uses; no package registry serves it). There is no ad report server behind
// the stand-in, so the reports go to the log.
package com.youdao.sdk.other;

import android.content.Context;

public class ReportClient {

    public void reportDownloadStart(Context context, String packageName, String packageVersion, String appName,
                                    String creativeId, String slotId, String channel) {
        Log2.info("download start: package=" + packageName + " version=" + packageVersion + " app=" + appName
                + " creative=" + creativeId + " slot=" + slotId + " channel=" + channel);
    }

    public void reportAppOpen(Context context, String packageName, String packageVersion, String appName,
                              String creativeId, String slotId, String channel) {
        Log2.info("app open: package=" + packageName + " version=" + packageVersion + " app=" + appName
                + " creative=" + creativeId + " slot=" + slotId + " channel=" + channel);
    }
}
