package com.evtalor.framework.net.download;

import java.io.File;

/**
 * 文件下载的结果回调; empty defaults let subclasses override only what they need.
 */
public abstract class DownloadCallback {

    /**
     * 下载完成
     * @param file 保存的文件
     */
    public void onSuccess(File file) {
    }

    /**
     * 下载失败
     * @param errorType 错误类型
     */
    public void onError(int errorType) {
    }
}
