/*
 * Carries the UI's yes-or-no answer about recovered downloads back to the download service. The
 * one method travels as transaction code FIRST_CALL_TRANSACTION, with the boolean sent as an int:
 * 1 for true, 0 for false. Stub decodes the answer and Proxy encodes it. It travels as a binder in
 * the argument of RecoverDownloadCallback.registerStartListener.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 界面对恢复下载的回答: false 时服务把刚恢复的下载全部暂停.
 */
public interface OnRecoverStartCallback extends IInterface {

    void onRecoverStart(boolean startDownload) throws RemoteException;

    /**
     * The UI's side. The service in the download process gets a Proxy that sends the answer back
     * as a transaction.
     */
    abstract class Stub extends Binder implements OnRecoverStartCallback {
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.OnRecoverStartCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnRecoverStartCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OnRecoverStartCallback) {
                return (OnRecoverStartCallback) iin;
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
            // With only one method, any code but FIRST_CALL_TRANSACTION goes to Binder's default
            // handling.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Any non-zero int reads as true, so only 0 means do not start.
            onRecoverStart(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements OnRecoverStartCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Waits for the receiver to finish (flags 0) and rethrows through readException
             * anything it reported; both parcels are recycled even when transact throws.
             */
            @Override
            public void onRecoverStart(boolean startDownload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(startDownload ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
