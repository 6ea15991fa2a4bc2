/*
 * Downloads one whole video file to path + tag + "." + suffix in a single request. When a partial
 * file is kept, it resumes with an HTTP Range request from cache.downloadedSize. The body is
 * written through a RandomAccessFile at the resume offset while progress is updated on each read
 * and the cache saved at most every 2 s. Reaching the end with status 1 marks the cache complete
 * and calls onSuccess. A 416 reply can lower downloadedSize and call download again; other
 * failures become the download exception types.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.util.Base64;

import com.evtalor.framework.Framework;
import com.evtalor.framework.other.HttpClientManager;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkNot;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkTimeout;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUnknown;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUrlInvalid;
import com.evtalor.threebears.downloadvideos.exception.ExceptionWebIO;
import com.evtalor.threebears.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 处理单个mp4格式的视频下载
 * 意思是：一个url对应一个mp4格式的视频。
 */

public class SingleVideoDownloader implements UrlDownloader {

    /**
     * Fixed by the constructor from cache.path, tag and suffix, so the same task always writes the
     * same file.
     */
    private String filePath;//视频文件的本地路径
    private DownloadListener2 listener;
    private VideoCache cache;

    public SingleVideoDownloader(VideoCache cache, DownloadListener2 listener) {
        this.cache = cache;
        this.listener = listener;
        filePath = this.cache.path + this.cache.tag + "." + this.cache.suffix;
        Logger2.info("DownloadMp4Video",
                "TaskDownloadSingleVideo,tag=" + cache.tag + ",downloadPath=" + cache.path);
    }

    @Override
    public void download(String url) throws ExceptionNetworkTimeout, ExceptionNetworkNot, ExceptionUrlInvalid, ExceptionUnknown, ExceptionWebIO {
        String tag = "DownloadMp4Video";
        Logger2.info(tag, "downloadVideo");

        // 状态 1：下载中
        if (cache.getStatus() != 1) {
            Logger2.debug(tag, "downloadVideo,the current status is not ing");
            return;
        }
        Logger2.info(tag, "TaskDownloadSingleVideo downloadVideo: url=" + url);
        File file = new File(filePath);
        if (file.exists()) {
            if (cache.downloadedSize == 0) {
                //生成的文件存在，但是下载的长度为0，则先删除文件 在新建一个
                file.delete();
                file = new File(filePath);
            }
        } else {
            // No file means nothing to resume, so the saved count is reset and persisted before a
            // Range header could point past an empty file.
            cache.downloadedSize = 0;
            cache.save();
        }

        Request request;
        try {
            if (cache.downloadedSize != 0) {
                // Open-ended range: e.g. downloadedSize 1048576 gives "bytes=1048576-", asking for
                // everything from that byte on.
                String range = "bytes=" + cache.downloadedSize + "-";
                Request.Builder requestBuilder = new Request.Builder()
                        .url(url)
                        .addHeader("RANGE", range);
                if (cache.headers != null && cache.headers.size() > 0) {
                    for (Map.Entry<String, String> entry : cache.headers.entrySet()) {
                        // Header values are stored Base64-encoded and decoded with the platform
                        // default charset.
                        requestBuilder.addHeader(entry.getKey(), new String(Base64.decode(entry.getValue(), Base64.DEFAULT)));
                    }
                }
                request = requestBuilder.build();
            } else {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(url);
                if (cache.headers != null && cache.headers.size() > 0) {
                    for (Map.Entry<String, String> entry : cache.headers.entrySet()) {
                        requestBuilder.addHeader(entry.getKey(), new String(Base64.decode(entry.getValue(), Base64.DEFAULT)));
                    }
                }
                request = requestBuilder.build();
            }
        } catch (IllegalArgumentException ea) {
            throw new ExceptionUrlInvalid(ea, getErrorMessage(R.string.dow_error_1));
        }
        // Derived from the shared client with its own connect and read timeouts copied over, plus
        // retry on connection failure.
        OkHttpClient okHttpClient = HttpClientManager.getInstance().httpClient.newBuilder()
                .connectTimeout(HttpClientManager.getInstance().httpClient.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(HttpClientManager.getInstance().httpClient.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();

            // A status change while the request was in flight drops the reply without writing
            // anything.
            if (cache.getStatus() == 1) {
                if (response.isSuccessful()) {
                    InputStream inputStream = new BufferedInputStream(response.body().byteStream());
                    if (response.code() != 206) {
                        // A full body (range not honoured) is written from the start of the file.
                        cache.downloadedSize = 0;
                    }
                    // Mode "rw" creates the file if missing and does not truncate it, so the seek
                    // below appends after the kept bytes.
                    RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
                    if (cache.downloadedSize != 0) {
                        accessFile.seek(cache.downloadedSize);
                    }

                    long contentLength = response.body().contentLength();
                    // For a 206 reply the body length is only the remainder, so the offset is
                    // added back; e.g. 1,000,000 kept + 3,000,000 remaining = 4,000,000.
                    long totalSize = contentLength + cache.downloadedSize;

                    Logger2.info(tag, String.format("已下载 ：%s, 网络大小：%s ,totalSize=%s",
                            cache.downloadedSize, response.body().contentLength(), totalSize));

                    long downLoadSize = cache.downloadedSize;
                    byte[] buffer = new byte[4096];
                    int tmp = 0;
                    long lastTime = System.currentTimeMillis();
                    while ((tmp = inputStream.read(buffer)) != -1) {
                        if (cache.getStatus() != 1) {
                            break;
                        }
                        accessFile.write(buffer, 0, tmp);
                        cache.downloadedSize += tmp;
                        downLoadSize += tmp;
                        // Example: 1,500,000 of 4,000,000 bytes gives 37.5; an unknown length (-1)
                        // keeps progress at 0, and the cap of 99.99 leaves 100 to completion.
                        float progress = contentLength < 0 ? 0 : Math.min(99.99f, (
                                (float) Math.round((float) downLoadSize / totalSize * 100f * 100f) / 100));
                        cache.setProgress(progress);
                        cache.localPath = filePath;
                        // 每两秒保存一次下载进度
                        if (System.currentTimeMillis() - lastTime >= 2000) {
                            lastTime = System.currentTimeMillis();
                            cache.save();
                        }
                    }
                    // Only an uninterrupted read to the end sets status 100; a break leaves
                    // downloadedSize matching the bytes written, ready for a later Range request.
                    if (cache.getStatus() == 1) {
                        cache.setProgress(100f);
                        cache.fileSize = "" + FileUtils.getFileSize(filePath, 3);
                        cache.setStatus(100);
                        if (listener != null) {
                            listener.onSuccess(cache);
                        }
                    }
                    AppUtils.closeQuietly(inputStream);
                    AppUtils.closeQuietly(accessFile);
                } else {
                    // A 416 compares the saved count with the size FileUtils reports for the file;
                    // only when the count is larger is it lowered and the download started again,
                    // otherwise the method returns with the status unchanged.
                    if (response.code() == 416) {
                        long contentL = response.body().contentLength();
                        double fileSize = FileUtils.getFileSize(file.getAbsolutePath(), 1);
                        Logger2.info(tag, "downloadVideo 416: " + cache.downloadedSize + " fileSize=" + fileSize + " contentL=" + contentL);
                        if (cache.downloadedSize > fileSize) {
                            cache.downloadedSize = (long) fileSize;
                            this.download(url);
                        }
                    } else {
                        Logger2.warn(tag, "downloadVideo:" + response.code() + " msg=" + response.message()
                                + " range=" + cache.downloadedSize + " url=" + url);
                        throw new ExceptionUrlInvalid(null, getErrorMessage(R.string.dow_error_15));
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            throw new ExceptionNetworkTimeout(e, getErrorMessage(R.string.dow_error_2));
        } catch (UnknownHostException e) {
            throw new ExceptionNetworkNot(e, getErrorMessage(R.string.dow_error_3));
        } catch (IOException e) {
            throw new ExceptionWebIO(e, getErrorMessage(R.string.dow_error_12));
        } catch (ExceptionUrlInvalid e) {
            throw e;
        } catch (Exception e) {
            throw new ExceptionUnknown(e, getErrorMessage(R.string.dow_error_16));
        }
    }

    /**
     * Resolves a string resource through the app-wide context held by Framework.
     */
    private String getErrorMessage(int id) {
        return Framework.appContext.getString(id);
    }
}
