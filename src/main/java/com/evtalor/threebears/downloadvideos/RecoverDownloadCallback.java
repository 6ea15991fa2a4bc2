/*
 * Lets the download service reach the UI about recovered downloads: it hands over a listener for
 * the start decision and signals when recovery has ended. The two methods use
 * FIRST_CALL_TRANSACTION and the next code. Stub checks the token and dispatches, and Proxy sends
 * both calls through one method that writes the listener's binder only for the first code. Neither
 * call returns a value; the start decision comes back separately through the listener.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 恢复下载的回调: 下载服务在 wifi 下重新排队未完成的下载后, 通过 registerStartListener 询问界面是否
 * 开始; wifi 断开并暂停了下载时调用 onRecoverFinished.
 */
public interface RecoverDownloadCallback extends IInterface {

    void registerStartListener(OnRecoverStartCallback listener) throws RemoteException;

    void onRecoverFinished() throws RemoteException;

    /**
     * The UI's side. The service in the download process gets a Proxy; the start listener
     * travels as a binder. Codes: FIRST_CALL_TRANSACTION registerStartListener, + 1
     * onRecoverFinished.
     */
    abstract class Stub extends Binder implements RecoverDownloadCallback {
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.RecoverDownloadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RecoverDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RecoverDownloadCallback) {
                return (RecoverDownloadCallback) iin;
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
            // Each known code checks the token before reading; unknown codes go to Binder without
            // a check.
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                // A null binder from the sender comes through as a null listener.
                registerStartListener(OnRecoverStartCallback.Stub.asInterface(data.readStrongBinder()));
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                onRecoverFinished();
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements RecoverDownloadCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Here code is the full transaction code, not an index as in the other proxies.
             * onRecoverFinished passes null and sends only the token, since the receiver reads
             * nothing more for that code.
             */
            private void call(int code, IInterface listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == FIRST_CALL_TRANSACTION) {
                        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    }
                    remote.transact(code, data, reply, 0);
                    // Rethrows here any exception the UI side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerStartListener(OnRecoverStartCallback listener) throws RemoteException {
                call(FIRST_CALL_TRANSACTION, listener);
            }

            @Override
            public void onRecoverFinished() throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 1, null);
            }
        }
    }
}
