/*
 * Defines the control calls the UI process makes on the download service, and the binder code that
 * carries them. The ten methods register the event and recovery callbacks, queue a VideoCache,
 * pause or cancel one or all downloads, set concurrency, and stop the service. Stub.onTransact
 * reads each request in the layout Proxy writes and calls the implementing service. Proxy starts
 * each request with request(), appends the arguments, and sends it through one call method that
 * returns a result only for stopService. Callback arguments cross as binders and are turned back
 * into interfaces on the receiving side.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载服务的接口: DownloadVideoService (进程 ":download") 在 onBind 中返回它的 Stub, 界面进程的
 * DownloadManager2 通过它控制下载.
 * <p>
 * unregister drops the registered callbacks; pause and cancelDownloading take a video id; and
 * stopService ends the download process 5 s later.
 */
public interface DownloadVideoService2 extends IInterface {

    /**
     * The callback is sent as its binder; the receiving side rebuilds it with
     * DownloadVideoCallback.Stub.asInterface, so a callback from another process arrives there as
     * a Proxy.
     */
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
     * calling process, and a Proxy for the download process's binder otherwise. Each method's
     * code is FIRST_CALL_TRANSACTION plus its place in the list above; callbacks travel as
     * binders.
     */
    abstract class Stub extends Binder implements DownloadVideoService2 {
        /**
         * The interface token that opens every request and that enforceInterface checks; Proxy and
         * Stub must use the same string.
         */
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.DownloadVideoService2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadVideoService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadVideoService2) {
                return (DownloadVideoService2) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The ten methods take codes FIRST_CALL_TRANSACTION to + 9, and any other code is left
            // to Binder, so the default branch below only ever sees stopService.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 9) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    // readStrongBinder gives null when the sender wrote a null binder, and
                    // asInterface then passes null on to registerCallback.
                    registerCallback(DownloadVideoCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 1:
                    unregister();
                    break;
                case 2:
                    // Same null-flag layout as in DownloadVideoCallback: 0 for null, otherwise the
                    // VideoCache follows.
                    addCache(data.readInt() != 0 ? VideoCache.CREATOR.createFromParcel(data) : null);
                    break;
                case 3:
                    pause(data.readString());
                    break;
                case 4:
                    pauseAll();
                    break;
                case 5:
                    cancelDownloading(data.readString());
                    break;
                case 6:
                    cancelAllDownloading();
                    break;
                case 7:
                    setConcurrency(data.readInt());
                    break;
                case 8:
                    registerRecoverCallback(RecoverDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                // stopService is the only call with a result. The status must come before the int,
                // because Proxy.call reads them in that order, so this branch writes its own reply
                // and returns instead of reaching the shared writeNoException.
                default:
                    boolean stopped = stopService();
                    reply.writeNoException();
                    reply.writeInt(stopped ? 1 : 0);
                    return true;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadVideoService2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Opens every request with the token that onTransact checks; callers append their
             * arguments after it.
             */
            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and recycles data; only stopService (9) has a result to read.
             */
            private boolean call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    // For index 9 the int is 1 when the service stopped, which gives true; every
                    // other call returns false without reading past the status.
                    return index == 9 && reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    // data is recycled here, so callers must not use the parcel they passed in
                    // after the call.
                    data.recycle();
                }
            }

            private void call(int index, IInterface callback) throws RemoteException {
                Parcel data = request();
                // A null callback is written as a null binder and arrives as null on the service
                // side.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(index, data);
            }

            private void call(int index, String tag) throws RemoteException {
                Parcel data = request();
                data.writeString(tag);
                call(index, data);
            }

            @Override
            public void registerCallback(DownloadVideoCallback callback) throws RemoteException {
                call(0, callback);
            }

            @Override
            public void unregister() throws RemoteException {
                // Calls without arguments send only the token.
                call(1, request());
            }

            @Override
            public void addCache(VideoCache cache) throws RemoteException {
                Parcel data = request();
                if (cache != null) {
                    data.writeInt(1);
                    cache.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(2, data);
            }

            @Override
            public void pause(String tag) throws RemoteException {
                call(3, tag);
            }

            @Override
            public void pauseAll() throws RemoteException {
                call(4, request());
            }

            @Override
            public void cancelDownloading(String tag) throws RemoteException {
                call(5, tag);
            }

            @Override
            public void cancelAllDownloading() throws RemoteException {
                call(6, request());
            }

            @Override
            public void setConcurrency(int number) throws RemoteException {
                Parcel data = request();
                data.writeInt(number);
                call(7, data);
            }

            @Override
            public void registerRecoverCallback(RecoverDownloadCallback callback) throws RemoteException {
                call(8, callback);
            }

            @Override
            public boolean stopService() throws RemoteException {
                return call(9, request());
            }
        }
    }
}
