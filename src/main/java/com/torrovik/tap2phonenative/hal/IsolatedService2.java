/*
 * Binder interface with two calls, isRunning and release, laid out like generated AIDL code. Stub
 * is the server side: onTransact maps each transaction code to the implementation's method and
 * writes the reply. Proxy is the client side: each method writes the interface token, transacts
 * with the matching code and reads the reply. asInterface returns the local object when the binder
 * lives in the same process, otherwise it wraps the binder in a Proxy; NullIsolatedService answers
 * without any binder.
 */
package com.torrovik.tap2phonenative.hal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IsolatedService2 extends IInterface {

    /**
     * Both sides must use this exact string, because the token Proxy writes is checked against it
     * by enforceInterface.
     */
    String DESCRIPTOR = "com.torrovik.tap2phonenative.hal.IIsolatedService";

    boolean isRunning() throws RemoteException;

    void release() throws RemoteException;

    public static abstract class Stub extends Binder implements IsolatedService2 {

        /**
         * Code 1. Stub and Proxy must agree on it.
         */
        public static final int TRANSACTION_isRunning = (FIRST_CALL_TRANSACTION + 0);

        /**
         * Code 2; must match between Stub and Proxy.
         */
        public static final int TRANSACTION_release = (FIRST_CALL_TRANSACTION + 1);

        public static IsolatedService2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder is returned as is, so calls skip parceling entirely.
            if (localInterface != null && (localInterface instanceof IsolatedService2)) {
                return (IsolatedService2) localInterface;
            }
            return new Proxy(iBinder);
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
            // find it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.Binder
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user transaction codes; system codes such as
            // INTERFACE_TRANSACTION arrive without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_release) {
                release();
                // Release replies with only the exception header and no value.
                reply.writeNoException();
                return true;
            }
            if (code != TRANSACTION_isRunning) {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            boolean running = isRunning();
            // Reply order is the exception header, then the int. Proxy reads them in the same
            // order.
            reply.writeNoException();
            // The boolean travels as 1 or 0; Proxy treats any nonzero int as true.
            reply.writeInt(running ? 1 : 0);
            return true;
        }

        public static class Proxy implements IsolatedService2 {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isRunning, data, reply, 0);
                    // Rethrows an exception the server recorded in the reply header before the int
                    // is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class NullIsolatedService implements IsolatedService2 {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isRunning() throws RemoteException {
            return false;
        }

        @Override
        public void release() throws RemoteException {
        }
    }
}
