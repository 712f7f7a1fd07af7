/*
 * Binder interface for the share service. The service implements share, and ShareServiceStub
 * supplies binder registration, local lookup and the showShareDialog alias.
 */
package com.qihoo.haosou.sharecore.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The share service's binder interface: open the share screen for the given content.
 */
public interface IShareService extends IInterface {
    /**
     * attachInterface registers this token and asInterface looks it up, so both must use this same
     * string.
     */
    String DESCRIPTOR = "com.qihoo.haosou.sharecore.aidl.IShareService";

    void share(ShareInfo info, boolean isAsync, boolean isNightMode) throws RemoteException;

    void showShareDialog(IShareInfo info, boolean isAsync, boolean isNightMode) throws RemoteException;

    /**
     * Local binder: asInterface hands back the service's own object, which works for callers in
     * the service's process (the only ones the share service has); a remote binder gives null.
     */
    abstract class ShareServiceStub extends Binder implements IShareService {
        /**
         * Registering itself under DESCRIPTOR makes queryLocalInterface on this binder return the
         * stub object.
         */
        public ShareServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of any other type also gives null rather than a
            // ClassCastException.
            return local instanceof IShareService ? (IShareService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void showShareDialog(IShareInfo info, boolean isAsync, boolean isNightMode) throws RemoteException {
            // IShareInfo extends ShareInfo, so a dialog request is simply share with the same
            // flags.
            share(info, isAsync, isNightMode);
        }
    }
}
