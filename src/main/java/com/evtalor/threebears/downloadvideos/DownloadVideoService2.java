/*
 * Binder interface through which the UI process controls the download service. It covers
 * registering the event and recovery callbacks, queuing, pausing and cancelling records, setting
 * how many run at once, and stopping the service. Every call can throw RemoteException when the
 * binder fails, and callers in DownloadManager2 catch it and print it.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载服务的接口: DownloadVideoService (进程 ":download") 在 onBind 中返回它的 Stub, 界面进程的
 * DownloadManager2 通过它控制下载.
 * <p>
 * unregister drops the registered callbacks; pause and cancelDownloading take a video id; and
 * stopService ends the download process 5 s later.
 */
public interface DownloadVideoService2 extends IInterface {

    void registerCallback(DownloadVideoCallback callback) throws RemoteException;

    void unregister() throws RemoteException;

    void addCache(VideoCache cache) throws RemoteException;

    void pause(String tag) throws RemoteException;

    void pauseAll() throws RemoteException;

    void cancelDownloading(String tag) throws RemoteException;

    void cancelAllDownloading() throws RemoteException;

    void setConcurrency(int number) throws RemoteException;

    void registerRecoverCallback(RecoverDownloadCallback callback) throws RemoteException;

    boolean stopService() throws RemoteException;

    /**
     * The service side. asInterface hands back the Stub itself when the binder lives in the
     * calling process.
     */
    abstract class Stub extends Binder implements DownloadVideoService2 {
        /**
         * Both sides must use exactly this descriptor, because asInterface finds the local
         * implementation by it.
         */
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.DownloadVideoService2";

        public Stub() {
            // attachInterface records this object under the descriptor, so queryLocalInterface on
            // this binder returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadVideoService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Only a same-process implementation is returned; for a binder from another process
            // the lookup fails and null comes back.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadVideoService2) {
                return (DownloadVideoService2) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
