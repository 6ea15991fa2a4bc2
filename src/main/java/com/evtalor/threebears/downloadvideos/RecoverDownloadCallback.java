/*
 * Binder interface the download service and the screens share for resuming downloads. Stub
 * attaches itself under DESCRIPTOR in its constructor. asInterface therefore returns the Stub when
 * the binder was created in this process. A null binder, or a binder from another process, gives
 * null. asBinder hands back the Stub itself.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 恢复下载的回调: 下载服务在 wifi 下重新排队未完成的下载后, 通过 registerStartListener 询问界面是否
 * 开始; wifi 断开并暂停了下载时调用 onRecoverFinished.
 */
public interface RecoverDownloadCallback extends IInterface {

    void registerStartListener(OnRecoverStartCallback listener) throws RemoteException;

    void onRecoverFinished() throws RemoteException;

    abstract class Stub extends Binder implements RecoverDownloadCallback {
        /**
         * queryLocalInterface matches this string exactly, so it must stay identical wherever the
         * Stub is created.
         */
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
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
