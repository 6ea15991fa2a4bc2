/*
 * Shows two Android notifications for downloads: an ongoing one that sums up active downloads and
 * a finished one for a completed video. updateOngoing and notifyFinished are the entry points.
 * Each builds its NotificationCompat.Builder once, then rewrites its text and reposts it under a
 * fixed id, so repeated calls update one notification instead of stacking new ones. Both
 * notifications open ActivityNewMyCache, and their CHECK_FIRST extra differs. The single instance
 * comes from getInstance and is bound to the application context.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evtalor.framework.Framework;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.download.ActivityNewMyCache;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

/**
 * 下载通知管理
 */
public class DownloadNotificationManager {
    private static String tag = "DownloadNotificationManager";

    private NotificationManagerCompat notificationManager;
    private Context context;
    private static DownloadNotificationManager instance;// 单例
    /**
     * Fixed ids, 2 for finished and 1 for ongoing, serve both as notify ids and as PendingIntent
     * request codes.
     */
    private final int finishedNotifyId;
    private final int ongoingNotifyId;
    private NotificationCompat.Builder ongoingBuilder;
    private NotificationCompat.Builder finishedBuilder;

    private DownloadNotificationManager() {
        finishedNotifyId = 2;
        ongoingNotifyId = 1;
        context = Framework.appContext;
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Created once under the class lock on the first call; later calls return the same object.
     */
    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            synchronized (DownloadNotificationManager.class) {
                if (instance == null) {
                    instance = new DownloadNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the ongoing builder on first use only, so the intent and icon set here persist across
     * updates, while text and progress are rewritten on each call.
     */
    private void createOngoingNotification() {
        if (ongoingBuilder == null) {
            ongoingBuilder = newBuilder();
            ongoingBuilder.build().flags |= Notification.FLAG_NO_CLEAR;
            ongoingBuilder.setPriority(Notification.PRIORITY_MAX);// 高优先级
            ongoingBuilder.setSmallIcon(R.drawable.ic_s_dow_1);
            Intent i = new Intent(context, ActivityNewMyCache.class);
            // The ongoing notification sets CHECK_FIRST to true and the finished one sets it to
            // false, so the opened activity can tell which one was tapped.
            i.putExtra("CHECK_FIRST", true);
            // The request codes differ (1 here, 2 for finished), so the two PendingIntents stay
            // separate even though both target the same activity. FLAG_UPDATE_CURRENT refreshes
            // the extras if a matching PendingIntent already exists.
            PendingIntent pi = PendingIntent.getActivity(context, ongoingNotifyId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            ongoingBuilder.setContentIntent(pi);
        }
    }

    public void updateOngoing(List<VideoCache> ongoingCache) {
        // An empty list removes the ongoing notification instead of showing zero downloads.
        if (AppUtils.isEmpty(ongoingCache)) {
            cancelOngoing();
        } else {
            createOngoingNotification();

            VideoCache fastestCache = findFastestCache(ongoingCache);
            // If no entry has status 1, nothing is posted and any ongoing notification already
            // shown keeps its old content.
            if (fastestCache != null) {
                ongoingBuilder.setTicker("最快完成：" + fastestCache.title);
                // The title counts every entry in the list, not only those with status 1; for
                // three caches it reads "3个视频正在缓存中".
                ongoingBuilder.setContentTitle(ongoingCache.size() + "个视频正在缓存中");
                ongoingBuilder.setContentText("最快完成:" + fastestCache.title);
                ongoingBuilder.setContentInfo(FileUtils.formatSize(fastestCache.speed, false) + "/s");
                // Progress is truncated to an int on a scale of 100.
                ongoingBuilder.setProgress(100, (int) fastestCache.getProgress(), false);

                notificationManager.notify(ongoingNotifyId, ongoingBuilder.build());
            }
        }
    }

    public void notifyFinished(VideoCache finishedCache) {
        // Null clears the finished notification; a non-null cache whose status is anything other
        // than 100 changes nothing.
        if (finishedCache == null) {
            cancelFinished();
        } else if (finishedCache.getStatus() == 100) {
            createFinishedNotification();
            finishedBuilder.setTicker("下载完成，点击查看 " + finishedCache.title);
            finishedBuilder.setContentTitle(finishedCache.title);
            finishedBuilder.setContentText("下载完成，点击查看");

            notificationManager.notify(finishedNotifyId, finishedBuilder.build());
        }

    }

    private void createFinishedNotification() {
        if (finishedBuilder == null) {
            finishedBuilder = newBuilder();
            // Auto-cancel removes this notification when it is tapped, unlike the ongoing one.
            finishedBuilder.setAutoCancel(true);
            finishedBuilder.setPriority(Notification.PRIORITY_HIGH);// 高优先级
            finishedBuilder.setSmallIcon(R.drawable.icon_choose_blue);

            Intent i = new Intent(context, ActivityNewMyCache.class);
            i.putExtra("CHECK_FIRST", false);
            PendingIntent pi = PendingIntent.getActivity(context, finishedNotifyId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            finishedBuilder.setContentIntent(pi);
        }
    }

    /**
     * Decodes the launcher bitmap on every call, but at most two builders are made, because both
     * creators cache theirs.
     */
    private NotificationCompat.Builder newBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        return builder;
    }

    private void cancelOngoing() {
        notificationManager.cancel(ongoingNotifyId);
    }

    private void cancelFinished() {
        notificationManager.cancel(finishedNotifyId);
    }

    /**
     * Chooses by progress, not speed. Among entries with status 1 it keeps the one with the
     * highest getProgress, and a tie keeps the earlier entry. It returns null when no entry has
     * status 1.
     */
    private VideoCache findFastestCache(List<VideoCache> videoCaches) {
        VideoCache fastest = null;
        for (VideoCache videoCache : videoCaches) {
            if (videoCache.getStatus() == 1) {
                if (fastest == null || videoCache.getProgress() > fastest.getProgress()) {
                    fastest = videoCache;
                }
            }
        }
        return fastest;
    }
}
