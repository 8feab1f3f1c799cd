/*
 * Reports telephony status, results and errors from one process to a listener in another over
 * Binder. TeleListenerStub is the receiving side: onTransact checks the token, decodes either a
 * map or an error code with a message, and calls the matching method of the subclass.
 * TeleListenerProxy is the sending side: status and result calls marshal a whole Map with
 * writeMap, and error calls send an int and a string; each call blocks until the reply arrives.
 * asInterface returns the local stub within one process and a proxy around a remote binder.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface TeleListener extends IInterface {
    void onTeleStatus(Map map) throws RemoteException;

    void onTeleResult(Map map) throws RemoteException;

    void onTeleError(int code, String msg) throws RemoteException;

    abstract class TeleListenerStub extends Binder implements TeleListener {
        /**
         * Token written at the start of each request and checked by enforceInterface before the
         * stub reads any payload.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.ITeleListener";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION as status, result, error; the proxy and the
         * stub must use the same numbers.
         */
        public static final int TRANSACTION_onTeleStatus = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onTeleResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_onTeleError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public TeleListenerStub() {
            this.attachInterface(this, TeleListenerStub.DESCRIPTOR);
        }

        public static TeleListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;

            } else {
                // Finds the stub directly when it lives in this process; a remote binder returns
                // null and is wrapped in a proxy.
                IInterface iInterface = binder.queryLocalInterface(TeleListenerStub.DESCRIPTOR);
                if (iInterface != null && iInterface instanceof TeleListener) {
                    return (TeleListener) iInterface;
                } else {
                    return new TeleListenerProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(TeleListenerStub.DESCRIPTOR);
                    return true;
                }
                case TeleListenerStub.TRANSACTION_onTeleStatus: {
                    data.enforceInterface(TeleListenerStub.DESCRIPTOR);
                    HashMap<String, Object> map;
                    // Decodes the map written by writeMap; passing this class's loader lets values
                    // of app-defined Parcelable or Serializable classes be rebuilt, which the
                    // system loader could not resolve.
                    map = data.readHashMap(this.getClass().getClassLoader());
                    this.onTeleStatus(map);
                    reply.writeNoException();
                    return true;
                }
                case TeleListenerStub.TRANSACTION_onTeleResult: {
                    data.enforceInterface(TeleListenerStub.DESCRIPTOR);
                    HashMap<String, Object> map;
                    // Same decoding as the status case, with the HashMap handed over as a plain
                    // Map.
                    map = data.readHashMap(this.getClass().getClassLoader());
                    this.onTeleResult(map);
                    reply.writeNoException();
                    return true;
                }
                case TeleListenerStub.TRANSACTION_onTeleError: {
                    data.enforceInterface(TeleListenerStub.DESCRIPTOR);
                    // Error code first, then message, matching the proxy's write order.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onTeleError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Other codes go to Binder, which handles system transactions and returns
                    // false for unknown ones.
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        public static class TeleListenerProxy implements TeleListener {
            public IBinder remote;

            public TeleListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return TeleListenerStub.DESCRIPTOR;
            }

            @Override
            public void onTeleStatus(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TeleListenerStub.DESCRIPTOR);
                    // writeMap writes the entry count and then each key and value through Parcel's
                    // generic value writer, so every value must be a type Parcel can write or the
                    // call throws before anything is sent.
                    _data.writeMap(map);
                    // Flag 0 makes the caller wait until the remote onTeleStatus has returned.
                    this.remote.transact(TeleListenerStub.TRANSACTION_onTeleStatus, _data, _reply, 0);
                    // Rethrows any exception the listener side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTeleResult(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TeleListenerStub.DESCRIPTOR);
                    _data.writeMap(map);
                    this.remote.transact(TeleListenerStub.TRANSACTION_onTeleResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTeleError(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TeleListenerStub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    // Blocks until onTeleError has run remotely, the same as the map calls.
                    this.remote.transact(TeleListenerStub.TRANSACTION_onTeleError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Pooled Parcels are returned in finally even when the transaction fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
