/*
 * Service that exposes the download engine through a DownloadVideoService2 binder and ties it to
 * wifi state. Binder calls forward to the shared DownloadVideoManager. registerRecoverCallback
 * decides at startup whether to requeue unfinished database rows or mark them paused, then starts
 * listening for wifi changes. On wifi loss the receiver pauses all downloads unless the
 * mobile-data preference allows them, and it schedules recovery five seconds after wifi returns.
 * The recovered and wifiConnected flags are shared by binder threads, the receiver and the task
 * thread, and keep repeated events from repeating the same work. stopService ends the whole
 * process five seconds after it is called.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.evtalor.framework.Framework;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.downloadvideos.DownloadVideoCallback;
import com.evtalor.threebears.downloadvideos.DownloadVideoService2;
import com.evtalor.threebears.downloadvideos.OnRecoverStartCallback;
import com.evtalor.threebears.downloadvideos.RecoverDownloadCallback;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.util.AppUtils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 下载服务
 */
public class DownloadVideoService extends Service {

    /**
     * Process-wide singleton set in onCreate; every binder call below delegates to it.
     */
    private DownloadVideoManager downloadManager;
    /**
     * Guards recoverDownloads so it requeues only once. addCache and recovery set it; stopService
     * and wifi loss clear it.
     */
    private boolean recovered;
    /**
     * Application context from Framework, used for database and preference access.
     */
    private Context context;

    /**
     * Last wifi state seen by the receiver. It starts false, so a DISCONNECTED event that arrives
     * before any CONNECTED event is ignored.
     */
    private boolean wifiConnected;
    /**
     * Set by registerRecoverCallback and cleared by unregister; recoverDownloads and the wifi
     * receiver call it only when it is non-null.
     */
    private RecoverDownloadCallback recoverCallback;
    /**
     * Non-null once registered, which makes registerWifiReceiver a no-op on repeat calls and lets
     * unregisterWifiReceiver skip when nothing was registered.
     */
    private BroadcastReceiver wifiReceiver;

    /**
     * Remote interface returned by onBind; its methods run on binder threads and mostly forward to
     * downloadManager.
     */
    DownloadVideoService2.Stub binder = new DownloadVideoService2.Stub() {
        @Override
        public void registerCallback(DownloadVideoCallback callback) throws RemoteException {
            Logger2.log("DownloadVideoService", "registerCallback");
            // Replaces any previous callback; the manager holds only one, so a newly registered
            // client takes over all events.
            downloadManager.setCallback(callback);
        }

        @Override
        public void unregister() throws RemoteException {
            Logger2.log("DownloadVideoService", "unregister");
            downloadManager.setCallback(null);
            // Clears both client hooks, so later task events and wifi changes reach no one until a
            // client registers again.
            recoverCallback = null;
        }

        @Override
        public void addCache(VideoCache cache) throws RemoteException {
            Logger2.log("DownloadVideoService", "downloadVideo");
            // Setting recovered here stops a later recoverDownloads call from requeuing the whole
            // unfinished list on top of a download the client started itself.
            recovered = true;
            downloadManager.download(cache);
        }

        @Override
        public void pause(String tag) throws RemoteException {
            Logger2.log("DownloadVideoService", "pause,tag=" + tag);
            downloadManager.pauseByTag(tag);
        }

        @Override
        public void pauseAll() throws RemoteException {
            Logger2.log("DownloadVideoService", "pauseAll");
            downloadManager.pauseAll();
        }

        @Override
        public void cancelDownloading(String tag) throws RemoteException {
            Logger2.log("DownloadVideoService", "cancelDownloading,tag=" + tag);
            downloadManager.cancelByTag(tag);
        }

        @Override
        public void cancelAllDownloading() throws RemoteException {
            Logger2.log("DownloadVideoService", "cancelAllDownloading");
            downloadManager.cancelAll();
        }

        @Override
        public void setConcurrency(int number) throws RemoteException {
            Logger2.log("DownloadVideoService", "setDownloadSize " + number);
            downloadManager.setDownloadSize(number);
        }

        @Override
        public void registerRecoverCallback(RecoverDownloadCallback callback) throws RemoteException {
            recoverCallback = callback;
            // 如果wifi可用, 继续恢复停掉的任务, 否则暂停未完成的任务
            Logger2.log("DownloadVideoService", "registerRecoverCallback  isWifi=" + ToastUtils.isWifi());
            if (ToastUtils.isWifi()) {
                recoverDownloads();
            } else {
                Logger2.log("DownloadVideoService", "registerCallback,is not wifi recover status to pause");
                pauseAllCaches();
            }
            // Registered after the first decision so that later wifi changes take over; a receiver
            // already registered by onStartCommand is kept.
            registerWifiReceiver();
        }

        @Override
        public boolean stopService() throws RemoteException {
            recovered = false;
            // 延迟5秒后结束下载进程
            TaskExecutor.getInstance().execute(new BaseTask() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        Logger2.log("DownloadVideoService", "stopService: " + Process.myPid() + " DownloadVideoService=" + DownloadVideoService.this);
                        // Kills the whole process, including the running download threads, not
                        // just the service; the method itself returns true at once, without
                        // waiting for this.
                        Process.killProcess(Process.myPid());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log("DownloadVideoService", "onCreate");
        context = Framework.appContext;
        // The same singleton the binder uses; creating it also sizes its thread pool from
        // PlayerConfig.
        downloadManager = DownloadVideoManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.log("DownloadVideoService", "onStartCommand");
        // Starting the service registers the wifi receiver even before any client registers a
        // recovery callback.
        registerWifiReceiver();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.log("DownloadVideoService", "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.log("DownloadVideoService", "onUnbind");
        // Drops the event callback so the manager stops calling a client that has unbound;
        // recoverCallback is left in place.
        downloadManager.setCallback(null);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger2.log("DownloadVideoService", "onRebind");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log("DownloadVideoService", "onDestroy");
        // Releases the receiver registered by onStartCommand or registerRecoverCallback.
        unregisterWifiReceiver();
    }

    /**
     * 恢复暂停中的下载
     */
    private void recoverDownloads() {
        // Runs at most once until stopService or a wifi loss clears the flag. The flag is set
        // before the wifi check, so a call made off wifi also counts as done.
        if (recovered) {
            return;
        }
        recovered = true;

        // Checked again here because the receiver calls this five seconds after CONNECTED, and
        // wifi may have dropped in the meantime.
        if (ToastUtils.isWifi()) {

            List<VideoCache> videoCacheList = queryUnfinishedCaches();
            Logger2.log("DownloadVideoService", "recoverDownload,videoCacheList=" + AppUtils.isEmpty((Collection) videoCacheList) + " " + recoverCallback);
            if (!AppUtils.isEmpty(videoCacheList)) {
                // 有下载队列中的在wifi情况下
                for (VideoCache videoCache : videoCacheList) {
                    // Each row goes through download, which reuses a task already tracked for the
                    // same vid instead of creating another.
                    downloadManager.download(videoCache);
                }
                if (recoverCallback != null) {
                    try {
                        // The client answers through onRecoverStart. Downloads started by the loop
                        // above run until then, and an answer of false pauses every task.
                        recoverCallback.registerStartListener(new OnRecoverStartCallback.Stub() {
                            @Override
                            public void onRecoverStart(boolean startDownload) throws RemoteException {
                                if (!startDownload) {
                                    downloadManager.pauseAll();
                                }
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Off wifi, rows are only marked with status 2 in the database; no task is started.
            pauseAllCaches();
        }

    }

    /**
     * Returns every row whose status is neither 100 nor -10, or null if the query throws
     * SQLException.
     */
    private List<VideoCache> queryUnfinishedCaches() {
        List<VideoCache> videoCacheList = null;
        try {
            QueryBuilder<VideoCache, ?> queryBuilder = DatabaseHelper.getInstance(context).getDao(VideoCache.class).queryBuilder();
            queryBuilder.where()
                    .notIn("status", 100)
                    .and()
                    .notIn("status", -10);
            videoCacheList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videoCacheList;
    }

    private void pauseAllCaches() {
        // Works on database rows only; tasks that are running are not paused here.
        List<VideoCache> videoCacheList = queryUnfinishedCaches();
        if (!AppUtils.isEmpty(videoCacheList)) {
            for (VideoCache videoCache : videoCacheList) {
                // Status 2 is written back to the database for each row.
                videoCache.setStatus(2);
                try {
                    // A failed update is printed and the loop moves on, so one bad row does not
                    // stop the rest.
                    DatabaseHelper.getInstance(context).getDao(VideoCache.class).update(videoCache);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册wifi广播
     */
    private void registerWifiReceiver() {
        if (wifiReceiver == null) {
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Matches the single action added to the filter below.
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                            if (wifiConnected) {
                                Logger2.log("DownloadVideoService", "receiverBroadcast,wifi断开");
                                wifiConnected = false;
                                recovered = false;

                                // Downloads keep going when isMobileDataAllowed is true. That
                                // follows the mobile-data setting even before mobile connects.
                                if (!isMobileDataAllowed()) {
                                    // 非wifi情况下, 暂停所有下载
                                    List<VideoCache> unfinishedCaches = null;
                                    try {
                                        QueryBuilder<VideoCache, ?> queryBuilder = DatabaseHelper.getInstance(DownloadVideoService.this.context).getDao(VideoCache.class).queryBuilder();
                                        // Picks rows with status 3, 1 or -1. The result only
                                        // decides whether the client is told; the pause itself
                                        // goes to every tracked task.
                                        queryBuilder.where()
                                                .in("status", 3)
                                                .or()
                                                .in("status", 1)
                                                .or()
                                                .in("status", -1);
                                        unfinishedCaches = queryBuilder.query();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    // 暂停所有下载
                                    downloadManager.pauseAll();

                                    // 回调界面下载暂停
                                    if (recoverCallback != null) {
                                        // onRecoverFinished is sent only when at least one such
                                        // row exists, so a wifi loss with no matching rows sends
                                        // the client nothing.
                                        if (!AppUtils.isEmpty(unfinishedCaches)) {
                                            try {
                                                recoverCallback.onRecoverFinished();
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (info.getState() == NetworkInfo.State.CONNECTED) {
                            // 恢复任务
                            if (!wifiConnected) {
                                Logger2.log("DownloadVideoService", "receiverBroadcast,wifi链接");
                                wifiConnected = true;
                                // recoverDownloads runs after a 5 s delay on the task thread. Its
                                // recovered check keeps repeated CONNECTED events from queueing
                                // twice.
                                TaskExecutor.getInstance().execute(new BaseTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(5000);
                                            recoverDownloads();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Other states are only logged, and wifiConnected keeps its previous
                            // value.
                            Logger2.log("DownloadVideoService", "receiverBroadcast,0,wifi unknown " + info.getState());
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // Registered on this service; onDestroy removes it through unregisterWifiReceiver.
            registerReceiver(wifiReceiver, intentFilter);
        }
    }

    private boolean isMobileDataAllowed() {
        if (AppUtils.isMobileNetwork(context)) {
            // MODE_MULTI_PROCESS makes the read pick up a value written in another process.
            SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
            return sharedPreferences != null && sharedPreferences.getBoolean("key_download_may_flow_env", false);
        }
        // Off the mobile network, the same setting decides, since mobile data may connect later.
        return context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getBoolean("key_download_may_flow_env", false);
    }

    /**
     * 取消注册广播接收器
     */
    private void unregisterWifiReceiver() {
        // Failures such as an already unregistered receiver are logged, and the finally block
        // clears the field every time so a later registerWifiReceiver registers afresh.
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                Logger2.log("DownloadVideoService", "unReceiverBroadcast: " + e);
            } finally {
                wifiReceiver = null;
            }
        }
    }
}
