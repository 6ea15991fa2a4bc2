package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载事件的回调: DownloadManager2 注册给下载服务, 服务中的 DownloadVideoManager 把每个下载事件
 * 转给它.
 * <p>
 * DownloadVideoManager sends each event under these names: waiting to onStart, started to
 * onPause, paused to onResume, cancelled to onFinish, progress (every speed sample) to onWait,
 * finished to onDelete, and a failure with its error code to onProgress.
 */
public interface DownloadVideoCallback extends IInterface {

    void onStart(VideoCache videoCache) throws RemoteException;

    void onPause(VideoCache videoCache) throws RemoteException;

    void onResume(VideoCache videoCache) throws RemoteException;

    void onFinish(VideoCache videoCache) throws RemoteException;

    void onWait(VideoCache videoCache) throws RemoteException;

    void onDelete(VideoCache videoCache) throws RemoteException;

    void onProgress(VideoCache videoCache, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements DownloadVideoCallback {
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.DownloadVideoCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadVideoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadVideoCallback) {
                return (DownloadVideoCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
