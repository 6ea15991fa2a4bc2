/*
 * Binder callback the download service passes to the UI through
 * RecoverDownloadCallback.registerStartListener, so the UI can say whether recovered downloads may
 * run; in DownloadManager2 the answer is always true.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 界面对恢复下载的回答: false 时服务把刚恢复的下载全部暂停.
 */
public interface OnRecoverStartCallback extends IInterface {

    void onRecoverStart(boolean startDownload) throws RemoteException;

    abstract class Stub extends Binder implements OnRecoverStartCallback {
        /**
         * Both sides must use exactly this descriptor for asInterface to find the implementation.
         */
        private static final String DESCRIPTOR = "com.evtalor.threebears.downloadvideos.OnRecoverStartCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnRecoverStartCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns an implementation only when it lives in this process; otherwise the result
            // is null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OnRecoverStartCallback) {
                return (OnRecoverStartCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
