/*
 * Carries download events from the download service's manager to a registered listener, across
 * processes. The interface declares seven events, each taking the VideoCache it concerns. Stub
 * turns incoming transactions back into method calls. Its Proxy, handed out by asInterface for a
 * binder from another process, writes the same layout into a Parcel and sends it. Both sides must
 * agree on three things: the order of the events, the null marker before each VideoCache, and, for
 * failures only, the trailing error code int.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

    /**
     * The only event with a second argument; its code is written after the VideoCache, so the
     * receiver reads it last.
     */
    void onFailure(VideoCache videoCache, int errorCode) throws RemoteException;

    /**
     * The manager's side. The callback is registered from the UI process, so the download
     * process gets a Proxy that sends each event back as a transaction; each event's code is
     * FIRST_CALL_TRANSACTION plus its place in the list above.
     */
    abstract class Stub extends Binder implements DownloadVideoCallback {
        /**
         * Written at the start of each request by Proxy and checked by enforceInterface in
         * onTransact; both ends must hold the same string, or the incoming call is refused.
         */
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.DownloadVideoCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when obj lives in this process, found through
         * queryLocalInterface, so events become plain method calls. Otherwise it wraps obj in a
         * Proxy. A null binder gives null.
         */
        public static DownloadVideoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadVideoCallback) {
                return (DownloadVideoCallback) iin;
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
            // Codes outside the seven events, for example FIRST_CALL_TRANSACTION + 7, go to
            // Binder's default handling. This lets the switch below treat every remaining code
            // past 5 as onFailure.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // An int flag comes before the parcel: 0 means the sender passed null, and any other
            // value means a VideoCache follows.
            VideoCache videoCache = data.readInt() != 0 ? VideoCache.CREATOR.createFromParcel(data) : null;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    onWait(videoCache);
                    break;
                case 1:
                    onStart(videoCache);
                    break;
                case 2:
                    onPause(videoCache);
                    break;
                case 3:
                    onCancel(videoCache);
                    break;
                case 4:
                    onProgress(videoCache);
                    break;
                case 5:
                    onSuccess(videoCache);
                    break;
                // Reached only for code FIRST_CALL_TRANSACTION + 6 because of the range check
                // above; the error code is read after the VideoCache, matching the order in
                // Proxy.call.
                default:
                    onFailure(videoCache, data.readInt());
                    break;
            }
            // Writes a clean status, so readException on the calling side returns without
            // throwing.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadVideoCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by all seven events: index picks the code, and errorCode is written only when
             * non-null, so only onFailure adds the extra int. The call waits for the reply (flags
             * 0), and both parcels are recycled in finally even when transact throws.
             */
            private void call(int index, VideoCache videoCache, Integer errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (videoCache != null) {
                        data.writeInt(1);
                        videoCache.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (errorCode != null) {
                        data.writeInt(errorCode);
                    }
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows on this side any exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWait(VideoCache videoCache) throws RemoteException {
                call(0, videoCache, null);
            }

            @Override
            public void onStart(VideoCache videoCache) throws RemoteException {
                call(1, videoCache, null);
            }

            @Override
            public void onPause(VideoCache videoCache) throws RemoteException {
                call(2, videoCache, null);
            }

            @Override
            public void onCancel(VideoCache videoCache) throws RemoteException {
                call(3, videoCache, null);
            }

            @Override
            public void onProgress(VideoCache videoCache) throws RemoteException {
                call(4, videoCache, null);
            }

            @Override
            public void onSuccess(VideoCache videoCache) throws RemoteException {
                call(5, videoCache, null);
            }

            @Override
            public void onFailure(VideoCache videoCache, int errorCode) throws RemoteException {
                call(6, videoCache, errorCode);
            }
        }
    }
}
