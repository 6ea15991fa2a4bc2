/*
 * Binder interface for download events sent from the download service to the UI process; each
 * event carries the VideoCache record in its current state. Stub attaches an implementation to a
 * binder under a fixed descriptor so it can be found again.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载事件的回调: DownloadManager2 注册给下载服务, 服务中的 DownloadVideoManager 把每个下载事件
 * 转给它.
 * <p>
 * onProgress comes with every speed sample; onFailure carries the error code.
 */
public interface DownloadVideoCallback extends IInterface {

    void onWait(VideoCache videoCache) throws RemoteException;

    void onStart(VideoCache videoCache) throws RemoteException;

    void onPause(VideoCache videoCache) throws RemoteException;

    void onCancel(VideoCache videoCache) throws RemoteException;

    void onProgress(VideoCache videoCache) throws RemoteException;

    void onSuccess(VideoCache videoCache) throws RemoteException;

    void onFailure(VideoCache videoCache, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements DownloadVideoCallback {
        /**
         * Both sides must use exactly this descriptor, because asInterface looks up a local
         * implementation by it.
         */
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.DownloadVideoCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadVideoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Only an implementation living in the same process is returned; a binder from another
            // process gives null here.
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
