/*
 * A plain holder for one download: the source url, the target file path and the byte offset to
 * resume from, all set by the constructor.
 */
package com.evtalor.framework.net.download;

/**
 * 文件下载请求
 */
public class DownloadRequest {
    /** 下载地址 */
    public String url;
    /** 保存的文件路径 */
    public String savePath;
    /** 从此位置开始下载（字节, 0 为从头下载） */
    public long startPosition;

    public DownloadRequest(String url, String savePath, long startPosition) {
        this.url = url;
        this.savePath = savePath;
        this.startPosition = startPosition;
    }
}
