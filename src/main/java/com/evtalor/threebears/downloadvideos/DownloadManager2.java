/*
 * Keeps the UI process's view of video downloads. It holds an in-memory list of VideoCache
 * records, loaded from the database and kept in step with the download service over a binder.
 * Commands such as start, pause, delete, concurrency and exit go through downloadService, which is
 * null until the binding connects and again after it drops; commands then fail or do nothing. The
 * service answers through downloadCallback: each event replaces the matching list entry, saves it
 * and rebroadcasts it inside the app. Status codes used here are 1 and 3 for waiting or
 * downloading, 2 paused, -1 failed, 100 done and -10 deleted.
 */
package com.evtalor.threebears.downloadvideos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.downloadvideos.downloadprocess.DownloadVideoService;
import com.evtalor.threebears.system.PlayerConfig;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理(界面进程): 绑定下载服务 DownloadVideoService, 把下载、暂停、删除交给它, 收到下载事件后
 * 更新记录并发出广播 download_waite/start/pause/progress/success/failure/cancel (extra
 * "videoCache"), DownloadingFragment 接收这些广播.
 * <p>
 * The list holds every record of the VideoCache table, downloading and downloaded, in the order
 * they were added. A record whose status is -10 counts as deleted.
 */
public class DownloadManager2 {
    private static final String TAG = "DownloadManager2";
    /**
     * Created on first use by getInstance with the application context.
     */
    private static DownloadManager2 instance;

    private Context context;
    /**
     * Set in onServiceConnected; it is null before the first connection and after a disconnect,
     * and every command checks it.
     */
    private DownloadVideoService2 downloadService;
    /**
     * Touched from the UI thread and from the binder threads that deliver events, so every access
     * after construction locks on the list itself.
     */
    private final List<VideoCache> caches = new ArrayList<>();

    /**
     * 开始下载的结果, message 在失败时说明原因
     */
    public interface DownloadCallback {
        void onResult(boolean result, String message);
    }

    /**
     * 确认退出应用
     */
    public interface ExitCallback {
        void onExit();
    }

    private DownloadManager2(Context context) {
        this.context = context;
        // Records are loaded before binding, so the list is ready when the service's first events
        // arrive and update can find entries by id.
        loadCaches();
        bindService();
    }

    public static DownloadManager2 getInstance() {
        // The first call loads the database and starts binding on the calling thread.
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(Framework.appContext);
                }
            }
        }
        return instance;
    }

    private void loadCaches() {
        try {
            Dao<VideoCache, String> dao = DatabaseHelper.getInstance(context).getDao(VideoCache.class);
            for (VideoCache cache : dao.queryForAll()) {
                if (cache.getStatus() == -10) {
                    continue;
                }
                // Nothing runs until the service requeues it, so a record left waiting or
                // downloading shows as paused; the service's events then bring the real status.
                if (cache.getStatus() == 1 || cache.getStatus() == 3) {
                    // The status changes only in memory; the stored row keeps its status until an
                    // event saves the record.
                    cache.setStatus(2);
                }
                caches.add(cache);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Logger2.log(TAG, "loadCaches: " + caches.size());
    }

    private void bindService() {
        Intent intent = new Intent(context, DownloadVideoService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is reported
        // later through the ServiceConnection.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connecting, the callbacks are registered and the download limit is passed on. Registering
     * the recover callback makes the service requeue the unfinished records on wifi.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            downloadService = DownloadVideoService2.Stub.asInterface(binder);
            Logger2.log(TAG, "onServiceConnected: " + downloadService);
            // With a null interface nothing is registered, and every command behaves as if no
            // service were bound.
            if (downloadService == null) {
                return;
            }
            try {
                downloadService.registerCallback(downloadCallback);
                // The download limit is read from PlayerConfig.maxDownloadNum at each connection;
                // changes in between go through setMaxDownloadNum.
                downloadService.setConcurrency(ServiceLocator.getInstance().getService(PlayerConfig.class).maxDownloadNum);
                // Registered after the event callback and the limit, so downloads the service
                // requeues already have a listener for their events.
                downloadService.registerRecoverCallback(recoverCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.log(TAG, "onServiceDisconnected");
            // Until the next connection, commands fail or do nothing.
            downloadService = null;
        }
    };

    /**
     * Binder threads call these methods, which is why update and onCancel lock the list.
     */
    private DownloadVideoCallback downloadCallback = new DownloadVideoCallback.Stub() {
        @Override
        public void onWait(VideoCache videoCache) throws RemoteException {
            // 等待下载
            update(videoCache, "download_waite");
        }

        @Override
        public void onStart(VideoCache videoCache) throws RemoteException {
            // 开始下载
            update(videoCache, "download_start");
        }

        @Override
        public void onPause(VideoCache videoCache) throws RemoteException {
            // 已暂停
            update(videoCache, "download_pause");
        }

        @Override
        public void onCancel(VideoCache videoCache) throws RemoteException {
            // 已取消, 记录和文件由收到广播的页面删除
            synchronized (caches) {
                // The entry is removed rather than replaced, so getVideoCache no longer finds it
                // and a later start treats the video as new.
                int index = indexOf(videoCache.id);
                if (index >= 0) {
                    caches.remove(index);
                }
            }
            sendBroadcast("download_cancel", videoCache);
        }

        @Override
        public void onProgress(VideoCache videoCache) throws RemoteException {
            // 进度和网速
            update(videoCache, "download_progress");
        }

        @Override
        public void onSuccess(VideoCache videoCache) throws RemoteException {
            // 下载完成
            update(videoCache, "download_success");
        }

        @Override
        public void onFailure(VideoCache videoCache, int errorCode) throws RemoteException {
            // 下载失败
            Logger2.log(TAG, "onFailure: errorCode=" + errorCode + " " + videoCache);
            // A failure without a record is only logged.
            if (videoCache != null) {
                update(videoCache, "download_failure");
            }
        }
    };

    private RecoverDownloadCallback recoverCallback = new RecoverDownloadCallback.Stub() {
        // Answering true lets the requeued downloads run; false would make the service pause them
        // all.
        @Override
        public void registerStartListener(OnRecoverStartCallback listener) throws RemoteException {
            // 恢复的下载直接开始
            listener.onRecoverStart(true);
        }

        @Override
        public void onRecoverFinished() throws RemoteException {
            // Runs when recovery ends; the toast tells the user that wifi dropped and caching was
            // paused.
            ToastUtils.showToast("wifi已断开, 已暂停缓存");
        }
    };

    /**
     * Puts the service's copy in place of the record with the same id, writes it unless it was
     * cancelled, and broadcasts it.
     */
    private void update(VideoCache videoCache, String action) {
        // Matched by id; an event for an id not in the list adds that record to the end.
        synchronized (caches) {
            int index = indexOf(videoCache.id);
            if (index >= 0) {
                caches.set(index, videoCache);
            } else {
                caches.add(videoCache);
            }
        }
        // A record with status -10 stays in the list but is not written, and getVideoCache treats
        // it as absent.
        if (videoCache.getStatus() != -10) {
            videoCache.save();
        }
        // The broadcast carries the service's copy, so receivers see its new status and progress.
        sendBroadcast(action, videoCache);
    }

    private void sendBroadcast(String action, VideoCache videoCache) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("videoCache", videoCache);
        context.sendBroadcast(intent);
    }

    /**
     * Linear search by id; every caller holds the lock on caches. TextUtils.equals also lets two
     * null ids match.
     */
    private int indexOf(String id) {
        for (int i = 0; i < caches.size(); i++) {
            if (TextUtils.equals(caches.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 开始或继续下载. A record that is already downloading or downloaded is not started again; a
     * paused or failed one goes on from its saved state.
     */
    public void start(VideoCache cache, DownloadCallback callback) {
        // The lookup by id means a second start of the same video works on the stored record and
        // its progress, not on the object passed in.
        VideoCache existing = getVideoCache(cache.id);
        if (existing != null) {
            // Example: status 100 fails with already cached, and 1 or 3 fails with already
            // caching; 2 or -1 goes on with the stored record.
            if (existing.getStatus() == 100) {
                if (callback != null) callback.onResult(false, "该视频已缓存");
                return;
            }
            if (existing.getStatus() == 1 || existing.getStatus() == 3) {
                if (callback != null) callback.onResult(false, "该视频正在缓存");
                return;
            }
            cache = existing;
        }
        // Checked after the status tests, so a finished video still reports that it is cached
        // while the service is down.
        if (downloadService == null) {
            if (callback != null) callback.onResult(false, "下载服务未启动, 请稍后重试");
            return;
        }
        synchronized (caches) {
            // Only a new video is appended; a resumed one is already in the list.
            if (indexOf(cache.id) < 0) {
                caches.add(cache);
            }
        }
        // Saved before the service call, so the row exists in the database even if that call
        // fails.
        cache.save();
        try {
            downloadService.addCache(cache);
            // Success here only means the service queued the record; progress and the outcome
            // arrive as events.
            if (callback != null) callback.onResult(true, "已加入缓存列表");
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) callback.onResult(false, "缓存失败, 请稍后重试");
        }
    }

    /**
     * 暂停下载
     */
    public void pause(String id) {
        if (downloadService != null) {
            try {
                // The list changes only when the service answers with onPause.
                downloadService.pause(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消下载; the "download_cancel" broadcast follows, and its receiver deletes the record.
     */
    public void delete(String id) {
        if (downloadService != null) {
            try {
                // The entry leaves the list only when onCancel arrives.
                downloadService.cancelDownloading(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 全部暂停
     */
    public void pauseAll() {
        if (downloadService != null) {
            try {
                downloadService.pauseAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 全部开始: every paused or failed record is started again.
     */
    public void startAll() {
        // Iterates a fresh list from getDownloadingList, so start can append to caches without
        // disturbing this loop.
        for (VideoCache cache : getDownloadingList()) {
            if (cache.getStatus() == 2 || cache.getStatus() == -1) {
                // Passing no callback means failures, such as a missing service, go unreported.
                start(cache, null);
            }
        }
    }

    /**
     * 同时下载的数量
     */
    public void setMaxDownloadNum(int number) {
        Logger2.log(TAG, "setMaxDownloadNum: " + number);
        // With no service the number is only logged; the next connection uses
        // PlayerConfig.maxDownloadNum instead.
        if (downloadService != null) {
            try {
                downloadService.setConcurrency(number);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载中(未完成)的记录
     */
    public List<VideoCache> getDownloadingList() {
        List<VideoCache> list = new ArrayList<>();
        synchronized (caches) {
            for (VideoCache cache : caches) {
                // Keeps everything neither finished nor deleted: waiting, downloading, paused and
                // failed.
                if (cache.getStatus() != 100 && cache.getStatus() != -10) {
                    list.add(cache);
                }
            }
        }
        // The returned list is new but holds the shared record objects; later events replace
        // entries in caches, not these objects.
        return list;
    }

    /**
     * 还没有完成的记录, 包括暂停和出错的
     */
    public List<VideoCache> getPendingCaches() {
        return getDownloadingList();
    }

    /**
     * 已完成的记录, 按加入的顺序; the list is new on every call.
     */
    public List<VideoCache> getDownloadedCaches() {
        List<VideoCache> list = new ArrayList<>();
        synchronized (caches) {
            for (VideoCache cache : caches) {
                if (cache.getStatus() == 100) {
                    list.add(cache);
                }
            }
        }
        return list;
    }

    /**
     * 按视频id 取记录, 没有或已删除时为 null
     */
    public VideoCache getVideoCache(String videoId) {
        synchronized (caches) {
            int index = indexOf(videoId);
            // A -10 record may still be in the list after update received it; it counts as absent.
            if (index >= 0 && caches.get(index).getStatus() != -10) {
                return caches.get(index);
            }
        }
        return null;
    }

    /**
     * 是否已在缓存列表中(下载中或已完成)
     */
    public boolean contains(String videoId) {
        return getVideoCache(videoId) != null;
    }

    public boolean isDownloaded(String videoId) {
        // True for any record in the list that is not deleted, including ones still downloading or
        // paused.
        return contains(videoId);
    }

    /**
     * 退出应用: while a download is waiting or running the user confirms first. Exiting ends the
     * download process.
     */
    public void confirmExit(Activity activity, final ExitCallback callback) {
        boolean running = false;
        for (VideoCache cache : getDownloadingList()) {
            // Only waiting or downloading records (1 or 3) ask for confirmation; paused or failed
            // ones exit at once.
            if (cache.getStatus() == 1 || cache.getStatus() == 3) {
                running = true;
                break;
            }
        }
        if (running) {
            new AlertDialog.Builder(activity)
                    .setMessage("正在缓存视频, 退出后缓存将停止, 确定退出吗?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exit(callback);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            exit(callback);
        }
    }

    private void exit(ExitCallback callback) {
        if (downloadService != null) {
            try {
                // The service's boolean answer is ignored, and the callback runs even if there is
                // no service or the call fails.
                downloadService.stopService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onExit();
        }
    }
}
