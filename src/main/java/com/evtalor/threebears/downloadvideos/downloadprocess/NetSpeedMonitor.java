/*
 * A background thread samples each downloading VideoCache's downloadedSize twice, 2 s apart, and
 * turns the difference into bytes per second. It stores the rate in the cache's speed and reports
 * it through onProgress. addTask and removeTask are called from other threads and share the
 * monitor's lock with the per-round snapshot, while sleeping and sampling use the snapshot outside
 * the lock. Each round also hands the snapshot, which is null when empty, to the notification
 * manager; with no task at status 1 it sleeps 5 s instead.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.os.SystemClock;
import android.text.TextUtils;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 独立抽出来的检查网速的监听类。在一个线程中循环，定时检查所有正在下载的任务的网速。
 */
public class NetSpeedMonitor extends Thread {

    private List<VideoCache> tasks;
    private DownloadListener2 listener;
    private boolean running;

    public NetSpeedMonitor(DownloadListener2 listener) {
        this.listener = listener;
        tasks = new ArrayList<VideoCache>();
        running = true;
    }

    @Override
    public void run() {
        // An interrupt during a sleep ends the loop and lets the thread finish.
        try {
            runSpeedLoop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void runSpeedLoop() throws InterruptedException {
        List<VideoCache> tempTasks;
        String internalTag = "NetWorkSpeedTask";
        while (true) {
            tempTasks = getDownloadingTasks();
            //DOWN onGoing
            DownloadNotificationManager.getInstance().updateOngoing(tempTasks);
            if (AppUtils.isEmpty(tempTasks)) {
                //无任务下载
                Logger2.info(internalTag, "NetWorkSpeedTask is Loop runing: upTime=" + SystemClock.uptimeMillis());
                Thread.sleep(5000L);//默认五秒检查一次
            } else {
                long[] oldSizes = getDownloadSizes(tempTasks);//已下载的长度 单位 byte
                long sampleInterval = 2000;
                Thread.sleep(sampleInterval);
                long[] newSizes = getDownloadSizes(tempTasks);//已下载的长度 单位 byte
                if (oldSizes == null || newSizes == null)
                    continue;
                for (int j = 0; j < newSizes.length; j++) {
                    long oldDownSize = oldSizes[j];
                    long newDownloadSize = newSizes[j];

                    VideoCache vc = tempTasks.get(j);

                    // Status is rechecked because a task may have paused or finished during the 2
                    // s sleep.
                    if (isDownloading(vc)) {
                        // Example: 409,600 bytes more after 2000 ms gives 409600 * 1000 / 2000 =
                        // 204,800 B/s, logged as 200 kb/s.
                        long speed = ((newDownloadSize - oldDownSize) * 1000 / sampleInterval);
                        Logger2.info("NetWorkSpeedTask", "cache : " + vc.tag
                                + " oldDownSize=" + oldDownSize + " new=" + newDownloadSize + " sp=" + speed / 1024 + " kb/s "
                                + vc.hashCode());//单位KB
                        // A positive speed is always pushed; zero is pushed only when the stored
                        // speed was non-zero, so a stalled task reports 0 once.
                        if (vc.speed != speed
                                || speed > 0
                                ) {
                            vc.speed = (int) speed;//更新VideoCache的速度
                            if (listener != null)
                                listener.onProgress(vc, vc.speed);
                        }
                    }
                }
            }
        }


    }

    /**
     * 加入需要监听网速的列表
     */
    public synchronized void addTask(VideoCache cache) {
        // A cache with the same tag replaces the old entry at its position, keeping the order;
        // otherwise it is appended. A null cache is ignored.
        if (cache != null) {
            boolean add = false;
            for (int i = 0; i < tasks.size(); i++) {
                VideoCache videoCache = tasks.get(i);
                if (TextUtils.equals(cache.tag, videoCache.tag)) {
                    tasks.remove(videoCache);
                    tasks.add(i, cache);
                    add = true;
                }
            }
            if (!add)
                tasks.add(cache);
        }
    }

    /**
     * 移除网速监听列表
     */
    public synchronized void removeTask(VideoCache cache) {

        if (cache != null) {
            for (int i = 0; i < tasks.size(); i++) {
                VideoCache videoCache = tasks.get(i);
                if (TextUtils.equals(cache.tag, videoCache.tag)) {
                    tasks.remove(videoCache);
                    // Stepping back after a removal keeps the element that shifted into slot i
                    // from being skipped, so every entry with that tag is removed.
                    --i;
                }
            }
        }
    }

    private long[] getDownloadSizes(List<VideoCache> tempTasks) {
        long[] newSizes;
        if (!AppUtils.isEmpty(tempTasks)) {
            newSizes = new long[tempTasks.size()];
            for (int i = 0; i < tempTasks.size(); i++) {
                newSizes[i] = tempTasks.get(i).downloadedSize;
            }
        } else return null;
        return newSizes;
    }

    /**
     * 任务是否正在下载（状态 1）
     */
    private boolean isDownloading(VideoCache cache) {
        return cache.getStatus() == 1;

    }

    /**
     * 获取正在下载的任务的任务列表
     */
    private synchronized List<VideoCache> getDownloadingTasks() {
        List<VideoCache> list = null;
        for (int j = 0; j < tasks.size(); j++) {
            VideoCache vc = tasks.get(j);
            if (vc.getStatus() == 1) {
                if (list == null)
                    list = new ArrayList<>();
                list.add(vc);
            }
        }
        return list;
    }
}
