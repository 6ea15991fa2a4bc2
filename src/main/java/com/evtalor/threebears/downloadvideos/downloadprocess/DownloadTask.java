/*
 * Runs one video download on a worker thread. startDownload binds a VideoCache and listener and
 * marks the video as waiting. run then checks the shared status, reports the start and gates the
 * work through canDownload, which checks mobile-network permission, sets up the target folder and
 * compares free space with what is left to fetch. When the url or type is missing, run blocks
 * until VideoUrlResolver answers. It then queues a thumbnail fetch, picks a downloader by type and
 * downloads. Failures are logged next to the video, reported to the listener with a numeric error
 * type and, for some exception kinds, retried after a pause by calling run again.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.net.download.DownloadCallback;
import com.evtalor.framework.net.download.DownloadRequest;
import com.evtalor.threebears.util.FileDownloader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.CrashLogger;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.downloadvideos.exception.BaseException;
import com.evtalor.threebears.downloadvideos.exception.ExceptionFileIO;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkNot;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkTimeout;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNotSupport;
import com.evtalor.threebears.downloadvideos.exception.ExceptionServiceError;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUrlInvalid;
import com.evtalor.threebears.downloadvideos.exception.ExceptionWebIO;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.util.AppUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 下载任务
 */
public class DownloadTask implements Runnable {

    private final static String TAG = DownloadTask.class.getSimpleName();
    /**
     * Set in canDownload to the video folder plus "image", so downloadImage relies on canDownload
     * having run first.
     */
    private String imagePath;
    private String videoId;
    private VideoCache videoCache;
    private Context context;
    private DownloadListener2 listener;
    /**
     * Reset to 0 by startDownload and compared with 5 in shouldRetry.
     */
    private int retryCount;    // 重试次数.
    /**
     * Replaced on every attempt, including each retry, by the downloader chosen in the resolver
     * callback.
     */
    private UrlDownloader downloader;

    public DownloadTask(Context context) {
        this.context = context;
    }

    /**
     * 所有下载检测,若返回true,则下载.
     * 首先检测网络,再检测创建文件.
     */
    private boolean canDownload() {
        // On a non-mobile network sp stays null here and is loaded below only if the download path
        // has to be rebuilt.
        SharedPreferences sp = null;
        if (AppUtils.isMobileNetwork(context)) {
            //检测移动网络,若未允许移动网络下载,则终止任务.
            sp = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
            boolean isCanDownload = false;
            if (sp != null) {
                isCanDownload = sp.getBoolean("key_download_may_flow_env", false);
            } else {
                isCanDownload = false;
            }
            // Mobile network without the stored permission pauses the video with status 2 instead
            // of failing it. The message is only set when a listener exists.
            if (!isCanDownload) {
                videoCache.setStatus(2);
                if (listener != null) {
                    videoCache.message = context.getString(R.string.dow_msg_1);
                    listener.onPause(videoCache);
                }
                return false;
            }
        }
        boolean canDownloadFile = false;

        // The folder is rebuilt whenever there is no path or nothing has been downloaded yet, so a
        // resumed download keeps its old folder. A base of "/sdcard/v" and id "42" gives
        // "/sdcard/v/42/".
        if (TextUtils.isEmpty(videoCache.path) || videoCache.downloadedSize <= 0) {
            // 设置默认下载路径.
            if (sp == null) {
                sp = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
            }
            PlayerConfig config = ServiceLocator.getInstance().getService(PlayerConfig.class);
            String defalutPath = config.downloadPath;
            if (sp != null) {
                defalutPath = sp.getString("key_download_path", defalutPath);
            }

            videoCache.path = defalutPath + "/" + videoCache.id + "/";

        }
        Logger2.i(TAG, "canDownloadFile: " + videoCache.path);

        imagePath = videoCache.path + "image";//图片路径初始化.
        File out = new File(videoCache.path);

        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there.
        if (out.exists() || out.mkdirs()) {// 文件存在,或创建文件夹成功.
            //再检测剩余空间.
            //请求剩余空间
            double rest_space = getRestSpace(videoCache.path);
            //需下载空间
            double preserve = AppUtils.sizeToMb(videoCache.totalSize) - bytesToMb(videoCache.downloadedSize);

            Logger2.i(TAG, "canCreateFile: 剩余:"+ rest_space + "M " + "未下载:"+preserve+"M");
            // A 50 MB margin is added, so with 200 MB still to fetch the folder needs at least 250
            // MB free.
            preserve += 50;

            // Lack of space is reported with error type 9, the same code getErrorType gives file
            // and web IO errors.
            if (rest_space < preserve) {
                videoCache.message = context.getString(R.string.dowload_error_1);
                videoCache.setStatus(-1);
                if (listener != null) {
                    listener.onFailure(videoCache, 9);
                }
                canDownloadFile = false;
            } else {
                canDownloadFile = true;
            }
        } else {
            videoCache.setStatus(-1);
            if (listener != null) {
                videoCache.message = String.format(context.getString(R.string.download_create_err), videoCache.path);
                listener.onFailure(videoCache, 9);
            }
            canDownloadFile = false;
        }
        return canDownloadFile;
    }

    @Override
    public void run() {

        // 已取消
        if(videoCache.getStatus() == -10){
            videoCache.delete(null);
            return;
        }
        // 已暂停
        if(videoCache.getStatus() == 2){
            return;
        }

        // Status 1 is required by downloadImage, which skips the thumbnail for any other status.
        videoCache.setStatus(1);
        if (listener != null) {
            listener.onStart(videoCache);
        }
        // 所有下载检测，若返回true,则下载
        if (canDownload()) {
            // 各类型视频下载
            VideoUrlResolver.ResultCallback callback = new VideoUrlResolver.ResultCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    // In both branches below, this runs on the task's own thread, so the download
                    // and any retry sleep block it.
                    try {
                        if (!success) {
                            throw new ExceptionUrlInvalid(null, msg);
                        }

                        // Only queues the thumbnail fetch on TaskExecutor, so it does not delay
                        // the video download.
                        downloadImage();

                        downloader = createDownloader(videoCache.type);

                        if (downloader == null) {
                            throw new ExceptionNotSupport(null, context.getString(R.string.dow_error_17));
                        }

                        downloader.download(videoCache.url);

                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.e(TAG, "下载异常: ", e);

                        // 记录log.
                        saveErrorLog(e);

                        // 取消、暂停和完成不算失败.
                        if (videoCache.getStatus() == -10
                                || videoCache.getStatus() == 2
                                || videoCache.getStatus() == 100) {
                            return;
                        }

                        // BaseException carries its own message field, which is preferred over
                        // getMessage.
                        videoCache.message = (e instanceof BaseException ? ((BaseException) e).message : e.getMessage());

                        videoCache.setStatus(-1);//出错.

                        // On a retry the listener gets two failure calls: first with the real
                        // message, then with the retry message.
                        if (listener != null) {
                            listener.onFailure(videoCache, getErrorType(e));
                        }

                        // Clearing url forces the next run to resolve it again through
                        // VideoUrlResolver. A pause or cancel during the five-second sleep is
                        // caught by run's status checks. Each retry nests another run on the same
                        // stack.
                        if (shouldRetry(e)) {
                            videoCache.url = null;//清空url.
                            if (listener != null) {
                                videoCache.message = context.getString(R.string.download_err_6);
                                listener.onFailure(videoCache, getErrorType(e));
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            retryCount++;

                            // 递归再次解析下载.
                            DownloadTask.this.run();
                        }
                    }
                }
            };

            // Resolution is skipped only when both url and type are already known, for example
            // when resuming.
            if (!TextUtils.isEmpty(videoCache.url) && !TextUtils.isEmpty(videoCache.type)) {
                callback.onResult(true, "");
            } else {
                // The resolver answers on another thread. This pool thread waits for the answer and
                // downloads itself, so every download counts against the pool's size.
                final CountDownLatch resolved = new CountDownLatch(1);
                // Slot 0 holds the success flag and slot 1 the message. countDown before await
                // makes the writes visible to this thread.
                final Object[] answer = new Object[2];
                VideoUrlResolver.create(videoCache, new VideoUrlResolver.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        answer[0] = success;
                        answer[1] = msg;
                        resolved.countDown();
                    }
                });
                try {
                    // If interrupted, the task returns without calling the listener.
                    resolved.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                callback.onResult((Boolean) answer[0], (String) answer[1]);
            }
        }
    }

    /**
     * Maps exception kinds to the listener's numeric codes. ExceptionWebIO and ExceptionFileIO
     * give 9, unknown exceptions give 5.
     */
    private int getErrorType(Exception e) {

        int type;

        if(e instanceof ExceptionNetworkTimeout) {
            type = 3;
        }else if(e instanceof ExceptionServiceError) {
            type = 4;
        }else if(e instanceof ExceptionUrlInvalid) {
            type = 1;
        }else if(e instanceof ExceptionNetworkNot) {
            type = 2;
        }else if(e instanceof ExceptionWebIO || e instanceof ExceptionFileIO) {
            type = 9;
        }else if(e instanceof ExceptionNotSupport) {
            type = 6;
        }else{
            type = 5;
        }

        return type;
    }

    /**
     * Only flags status -10 on the shared cache. A running downloader sees it through that cache,
     * and a queued run deletes the entry when it starts.
     */
    public void cancelDownload() {
        videoCache.setStatus(-10);
        if (listener != null) {
            listener.onCancel(videoCache);
        }
    }

    /**
     * Returns null for an empty or unrecognised type, which run turns into ExceptionNotSupport,
     * error type 6.
     */
    public UrlDownloader createDownloader(String videoType) {

        UrlDownloader u = null;
        if (!TextUtils.isEmpty(videoType)) {
            switch (videoType) {
                case "m3u8":
                    u = new HlsSegmentDownloader(videoCache, listener);
                    break;
                case "mp4":
                    u = new SingleVideoDownloader(videoCache, listener);
                    break;
                case "ffconcat":
                    u = new FfconcatParser(videoCache, listener);
                    break;
            }
        }
        return u;
    }

    /**
     * Only flags status 2. A queued run returns at once, and a running one sees the status through
     * the shared cache.
     */
    public void pauseDownload() {
        Logger2.i(TAG, "pauseDownload: start "+videoCache.hashCode());
        videoCache.setStatus(2);
        Logger2.i(TAG, "pauseDownload: end"+videoCache.hashCode());
        if (listener != null) listener.onPause(videoCache);
    }

    /**
     * Must be called before run. It rebinds the cache and listener, resets the retry count and
     * marks the video as waiting with status 3.
     */
    public void startDownload(VideoCache vc, DownloadListener2 listener) {

        Logger2.i(TAG, "startDownload: old="+(videoCache == null ? "null" : videoCache.hashCode())+" new="+vc.hashCode());

        videoId = vc.id;
        videoCache = vc;
        this.listener = listener;
        retryCount = 0;
        videoCache.setStatus(3);
        if (this.listener != null) this.listener.onWait(videoCache);
    }

    /**
     * Because retryCount must be below 5, at most five reruns happen. Missing-network and
     * unsupported-type errors are never retried.
     */
    protected boolean shouldRetry(Exception e) {
        boolean retry = retryCount < 5;

        if (retry) {
            retry = e instanceof ExceptionNetworkTimeout ||
                    e instanceof ExceptionServiceError ||
                    e instanceof ExceptionFileIO ||
                    e instanceof ExceptionWebIO ||
                    e instanceof ExceptionUrlInvalid;
        }

        return retry;
    }

    public String getVideoId() {
        return videoId;
    }

    /*
    * 小图标下载
    * */
    protected void downloadImage() {

        Logger2.i(TAG, "downloadImage");
        // Paused, cancelled or failed videos skip the thumbnail.
        if (videoCache.getStatus() != 1) {
            Logger2.d(TAG, "downloadImage,the current status is not ing");
            return;
        }
        boolean isExist = FileUtils.fileExists(imagePath);

        if (!isExist) {
            // After a successful fetch, image holds a local path, which isUrl is expected to
            // reject, so the thumbnail is not fetched again.
            if (!TextUtils.isEmpty(videoCache.image) && AppUtils.isUrl(videoCache.image)) {
                TaskExecutor.getInstance().execute(new BaseTask() {
                    @Override
                    public void run() {
                        DownloadRequest request = new DownloadRequest(videoCache.image, imagePath, 0L);
                        FileDownloader down = new FileDownloader(request, new DownloadCallback() {
                            @Override
                            public void onError(int error_type) {
                                super.onError(error_type);

                                Logger2.d(TAG, "downloadImage,error_type=" + error_type);
                            }

                            @Override
                            public void onSuccess(File file) {
                                super.onSuccess(file);

                                // Replaces the remote image url with the local file path and saves
                                // the cache.
                                videoCache.image = imagePath;
                                videoCache.save();
                                Logger2.i(TAG, "download image successful");
                            }
                        });

                        down.start();
                    }
                });
            }
        } else {
            Logger2.i(TAG, "downloadImage,the image is exist");
        }
    }

    protected int getStatus() {
        return videoCache.getStatus();
    }


    /**
     * Returns free space in MB. On any exception it returns 0, which canDownload then compares
     * with the space it needs.
     */
    public double getRestSpace(String Dir) {
        //返回的是MB
        double byte_rest_space = 0.0;
        Logger2.i(TAG, "getRestSpace=" + Dir);
        try {

            StatFs statfs = new StatFs(Dir);

            // From API 18 the long getters are used, so block counts on large volumes do not
            // overflow. Older versions fall back to the int getters widened to double.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                long size = statfs.getBlockSizeLong();

                long count = statfs.getAvailableBlocksLong();

                byte_rest_space = (double) count * size;
            }else{
                double block_size =(double) statfs.getBlockSize();

                double number_of_block = (double) statfs.getAvailableBlocks();

                byte_rest_space = block_size * number_of_block;
            }
        } catch (Exception e2) {
            Logger2.d(TAG, "getRestSpace_e2=" + e2);
        }
        return bytesToMb(byte_rest_space);
    }


    private double bytesToMb(double byte_space) {

        // Divides twice by 1024, so 52428800 bytes gives 50.0.
        return byte_space / 1024 / 1024.;
    }

    private void saveErrorLog(Throwable error) {
        if (error == null) return;

        if (!TextUtils.isEmpty(videoCache.path)) {
            try {
                // Each log file is named by the formatted time and placed in the video folder,
                // whose path already ends in "/" when canDownload builds it.
                File file = new File(videoCache.path + CrashLogger.formatTime(System.currentTimeMillis()) + ".log");
                CrashLogger.writeLog(file, error);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.d(TAG, e.getMessage());
            }
        }
    }

}
