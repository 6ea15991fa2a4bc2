// Stand-in for the youdao ad SDK's action dispatcher (an SDK class in com.youdao.sdk.other that the
// project's files there use; no package registry serves it): it takes the urls of an ad page that
// the SDK acts on itself (app downloads) and runs app downloads with AppDownloader.
package com.youdao.sdk.other;

import android.content.Context;
import android.webkit.DownloadListener;

import com.youdao.sdk.nativeads.NativeResponse;

public class ActionDispatcher {

    private static final ActionDispatcher instance = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return instance;
    }

    /**
     * Acts on an action url of an ad page: the app it points at is downloaded, by the page's
     * download listener when it has one, else here.
     */
    public void handleUrl(Context context, String url, NativeResponse response, String trackId, String placementId,
                          String channel, DownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onDownloadStart(url, null, null, "application/vnd.android.package-archive", 0);
            return;
        }
        String title = response != null && response.getTitle() != null ? response.getTitle() : url;
        download(context, new DownloadTask(url, url, title, channel, trackId, placementId, response, false));
    }

    /** Starts the download of task unless it is running already; a failed task is dropped. */
    public void download(Context context, DownloadTask task) {
        if (task.isFailed()) {
            Log2.warn("download failed: " + task.getDownloadUrl());
            return;
        }
        if (task.isStarted() || task.isCanceled()) {
            return;
        }
        new AppDownloader(context, task).start();
    }

    /** One app download and its state. */
    public static class DownloadTask {

        private static final int NEW = 0;
        private static final int STARTED = 1;
        private static final int STOPPED = 2;
        private static final int FAILED = 3;
        private static final int COMPLETED = 4;
        private static final int CANCELED = 5;

        private final String id;
        private final String downloadUrl;
        private final String title;
        private final String source;
        private final String creativeId;
        private final String slotId;
        private final NativeResponse response;
        private final boolean wifiOnly;

        private volatile int state = NEW;
        private volatile int totalBytes;
        private volatile int downloadedBytes;

        public DownloadTask(String id, String downloadUrl, String title, String source, String creativeId,
                            String slotId, NativeResponse response, boolean wifiOnly) {
            this.id = id;
            this.downloadUrl = downloadUrl;
            this.title = title;
            this.source = source;
            this.creativeId = creativeId;
            this.slotId = slotId;
            this.response = response;
            this.wifiOnly = wifiOnly;
        }

        public String getId() {
            return id;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public String getSlotId() {
            return slotId;
        }

        public NativeResponse getResponse() {
            return response;
        }

        public boolean isWifiOnly() {
            return wifiOnly;
        }

        public void setTotalBytes(int totalBytes) {
            this.totalBytes = totalBytes;
        }

        public void setDownloadedBytes(int downloadedBytes) {
            this.downloadedBytes = downloadedBytes;
        }

        public boolean isStarted() {
            return state == STARTED;
        }

        public boolean isCanceled() {
            return state == CANCELED;
        }

        boolean isFailed() {
            return state == FAILED;
        }

        public void cancel() {
            state = CANCELED;
        }

        public void markStarted() {
            state = STARTED;
        }

        public void markStopped() {
            state = STOPPED;
        }

        public void markFailed() {
            state = FAILED;
        }

        public void markCompleted() {
            state = COMPLETED;
        }
    }
}
