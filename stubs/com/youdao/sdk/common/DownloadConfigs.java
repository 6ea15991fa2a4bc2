// Stand-in for the youdao ad SDK's download settings (com.youdao.sdk.common), which no package
// registry serves: the settings an ad app download uses when its ad brings none.
package com.youdao.sdk.common;

import android.os.Environment;

import com.youdao.sdk.other.DownloadConfig;

import java.io.File;

public class DownloadConfigs {

    private static DownloadConfig defaultConfig;

    public static synchronized DownloadConfig getDefault() {
        if (defaultConfig == null) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "youdao");
            defaultConfig = new DownloadConfig(dir.getAbsolutePath(), "开始下载", "下载的文件无效",
                    "网络已切换，下载已暂停", 0);
        }
        return defaultConfig;
    }
}
