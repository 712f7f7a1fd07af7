/*
 * Cross-process contract with a single call, isLoaded. The Proxy writes the interface token and
 * the tag into a parcel and transacts; Stub.onTransact checks the token, calls the implementation
 * and writes back an exception header and then 1 or 0. asInterface picks between the two: a binder
 * from the same process yields the Stub object itself, with no parceling.
 */
package com.qihoo.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the ":plugin" process, in the form the aidl tool gives it: Stub is served by
 * PluginStartupService, and asInterface hands the local object or a Proxy over the binder.
 */
public interface IPluginProcess extends IInterface {

    /**
     * True when the serving process has the plugin with this tag.
     */
    boolean isLoaded(String tag) throws RemoteException;

    abstract class Stub extends Binder implements IPluginProcess {
        /**
         * Token written first in every request and checked on receipt, so both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.qihoo.plugin.aidl.IPluginProcess";
        /**
         * The only transaction code; any other code goes to Binder's default handling.
         */
        static final int TRANSACTION_isLoaded = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginProcess asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginProcess) {
                return (IPluginProcess) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_isLoaded) {
                // Throws if the parcel does not start with DESCRIPTOR's token, so a request meant
                // for another interface is rejected.
                data.enforceInterface(DESCRIPTOR);
                boolean result = isLoaded(data.readString());
                // The header must come before the result, because the Proxy reads it with
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPluginProcess {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isLoaded(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    // Flags 0 make a two-way call, which blocks until the reply is filled.
                    remote.transact(TRANSACTION_isLoaded, data, reply, 0);
                    // Rethrows on this side any exception the serving side wrote in place of the
                    // no-exception header.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Parcels come from a pool, so both are returned to it whether the call
                    // succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
