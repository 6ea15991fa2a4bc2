/*
 * Downloads one URL to a file on disk, reporting start, throttled progress, completion or error
 * through a DownloadCallback. download() stores its arguments in fields, creates the directory,
 * fires onStart on the calling thread, then gives TaskExecutor a task that enqueues an OkHttp
 * call; the body is copied to the file in bufferSize chunks on OkHttp's callback thread. The
 * downloading flag is shared by these threads: checked before the request, after the response and
 * on each read, so clearing it stops the copy. start() wraps download() for a DownloadRequest.
 */
package com.evtalor.threebears.util;

import com.evtalor.framework.net.download.DownloadRequest;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.other.HttpClientManager;
import com.evtalor.play.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载器
 */
public class FileDownloader {
    private String url;                             // 下载的文件路径
    private String saveDir;                         // 存储的目录路径
    private String fileName;                        // 存储的文件名
    private DownloadCallback callback;              // 下载进度回调
    /**
     * Stop flag read across threads: set true by download(), cleared when the transfer ends, and
     * setting it false mid-transfer ends the read loop without onComplete.
     */
    private boolean downloading = false;            // 判断是否正在下载
    private String tag = "FileDownLoader";          // 日志TAG

    /**
     * Minimum milliseconds between onProgress calls; public, so callers can change it before or
     * during a download.
     */
    public long progressIntervalMs = 2000L;         // 回调间隔时间（默认每2s回调一次）
    /**
     * Time of the last progress report; set in download() so the first report comes at least one
     * interval after the start.
     */
    private long lastUpdateTime;                    // 进度最后一次更新状态

    /**
     * Bytes requested per read; a read may return fewer, and only that count is written.
     */
    private int bufferSize = 2048;                  // 下载buffersize的大小

    /**
     * Used only by start(); both stay null with the no-argument constructor, so start() needs the
     * other constructor.
     */
    private DownloadRequest request;                // start()下载的请求
    private com.evtalor.framework.net.download.DownloadCallback requestCallback; // start()的结果回调

    public FileDownloader() {
    }

    /**
     * 按下载请求构造，调用start()开始下载
     */
    public FileDownloader(DownloadRequest request, com.evtalor.framework.net.download.DownloadCallback callback) {
        this.request = request;
        this.requestCallback = callback;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Passing false stops a running transfer at its next read; a task not yet run returns before
     * sending the request, with no further callback.
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }


    /**
     * 执行文件的下载
     */
    public void download(String url, String path, String fileName, DownloadCallback callback) {
        this.url = url;
        this.saveDir = path;
        this.fileName = fileName;
        this.callback = callback;

        //创建存储的文件夹
        File dirs = new File(path);
        // mkdirs also creates missing parent directories; if it cannot, opening the file later
        // fails with FileNotFoundException.
        if (!dirs.exists()) dirs.mkdirs();

        //开始下载
        this.lastUpdateTime = System.currentTimeMillis(); //更新最后一次回调时间
        downloading = true;
        // onStart runs synchronously on the caller's thread before any network work; all later
        // callbacks arrive on OkHttp's background threads.
        this.callback.onStart();
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                // A stop requested before the executor ran this task skips the request entirely.
                if (downloading == false) {
                    return;
                }
                Request request = new Request.Builder().url(url).build();
                HttpClientManager.getInstance().httpClient
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // onError is called here for a request that failed outright.
                                downloading = false;
                                FileDownloader.this.callback.onError(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // An unsuccessful response clears the flag and reports an error.
                                if (!response.isSuccessful()) {
                                    downloading = false;
                                    FileDownloader.this.callback.onError(new IOException("HTTP " + response.code()));
                                    return;
                                }
                                // A stop requested while waiting for the response returns without
                                // touching the file or calling back.
                                if (downloading == false) {
                                    return;
                                }

                                InputStream input = null;
                                FileOutputStream output = null;
                                byte data[] = new byte[bufferSize]; //存储数据
                                long total = 0;  //已下载的长度
                                long fileSize; //文件的总长度
                                int count = -1; //当前读取的长度
                                // Length from the response headers; OkHttp returns -1 when the
                                // server does not send one.
                                fileSize = response.body().contentLength();
                                try {
                                    //初始化流，创建文件，创建存储流
                                    input = response.body().byteStream();
                                    File file = new File(saveDir, FileDownloader.this.fileName);
                                    // Removes any earlier file of the same name before the new one
                                    // is written.
                                    if (file.exists()) file.delete();
                                    output = new FileOutputStream(file);

                                    // 读取内容
                                    while ((count = input.read(data)) != -1) {
                                        // On stop the loop exits and whatever was already written
                                        // stays on disk; onComplete is skipped below.
                                        if (downloading == false) {
                                            break;
                                        }
                                        //更新总长度
                                        total += count;

                                        //如果在能进行进度回调的情况下
                                        if (downloading && System.currentTimeMillis() - lastUpdateTime >= progressIntervalMs) {
                                            // Rounds to two decimals: 1000 of 3000 bytes gives
                                            // 1000/3000*10000 = 3333.33, rounded to 3333, then
                                            // divided by 100 to 33.33.
                                            float percent = Math.round(total / (float) fileSize * 100.0f * 100.0f) / 100f;
                                            FileDownloader.this.callback.onProgress(percent, total, fileSize);  //回调当前执行的进度
                                            lastUpdateTime = System.currentTimeMillis();
                                        }
                                        output.write(data, 0, count);
                                    }

                                    // 响应回去完成的回调
                                    if (downloading) {
                                        // Reached only when no stop was requested; the flag itself
                                        // is cleared in finally.
                                        FileDownloader.this.callback.onComplete(file);  //回调下载完成的文件
                                    }
                                } catch (FileNotFoundException t) {
                                    // This catch must precede the IOException one because
                                    // FileNotFoundException is its subclass; this branch deletes
                                    // nothing.
                                    t.printStackTrace();
                                    FileDownloader.this.callback.onError(t);
                                } catch (IOException io) {
                                    // A read or write failure deletes the partial file before
                                    // reporting the error.
                                    Logger2.d(tag, io.toString());
                                    new File(saveDir, FileDownloader.this.fileName).delete();
                                    FileDownloader.this.callback.onError(io);
                                } finally {
                                    // Runs on every path out of the try, closing both streams and
                                    // clearing the flag so isDownloading() reports false and the
                                    // instance can start again.
                                    AppUtils.closeQuietly(input);
                                    if (output != null) output.flush();
                                    AppUtils.closeQuietly(output);
                                    downloading = false;
                                }
                            }
                        });
            }
        });
    }


    /**
     * 下载构造时传入的请求，文件保存为request.savePath。总是从头下载，不使用startPosition；
     * 失败时的错误类型都为0
     */
    public void start() {
        // savePath is split into parent directory and file name to match download()'s arguments;
        // onStart and onProgress are not forwarded, since this callback leaves them empty.
        File saveFile = new File(request.savePath);
        download(request.url, saveFile.getParent(), saveFile.getName(), new DownloadCallback() {
            @Override
            public void onComplete(File file) {
                requestCallback.onSuccess(file);
            }

            @Override
            public void onError(Exception exception) {
                requestCallback.onError(0);
            }
        });
    }


    /**
     * 下载状态的基类
     */
    public static abstract class DownloadCallback {

        /**
         * 回调下载开始的状态
         */
        public void onStart() {
        }

        /**
         * 回调文件正在下载的状态
         */
        public void onProgress(float percent, float downloaded, float total) {
        }

        /**
         * 回调响应完成的回调
         */
        public void onComplete(File file) {
        }

        public void onError(Exception exception) {
        }
    }


}
