/*
 * Lets a client set and read the terminal management server settings held by another process
 * through Binder. SystemTmsStub is the serving side: an implementation supplies the three methods,
 * and onTransact decodes each call by its transaction code and writes any result into the reply.
 * SystemTmsProxy is the client side: each method writes the interface token and its arguments,
 * transacts, and then reads back the status and the return value in the same order the stub wrote
 * them. asInterface hands out the local stub inside the same process and a proxy for a remote
 * binder.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemTms extends IInterface {
    void setTmsParam(String server, int port) throws RemoteException;

    String getTmsServer() throws RemoteException;

    String getTmsVersion() throws RemoteException;

    abstract class SystemTmsStub extends Binder implements SystemTms {
        /**
         * Token that each proxy call writes first and enforceInterface checks on the stub side
         * before any argument is read.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.ISystemTms";
        /**
         * The three codes count up from FIRST_CALL_TRANSACTION in declaration order; proxy and
         * stub must agree on each value, or a call lands in the wrong method.
         */
        public static final int TRANSACTION_setTmsParam = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_getTmsServer = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_getTmsVersion = IBinder.FIRST_CALL_TRANSACTION + 2;

        public SystemTmsStub() {
            this.attachInterface(this, SystemTmsStub.DESCRIPTOR);
        }

        public static SystemTms asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // Returns the stub itself for an in-process binder, so calls go straight to the
                // implementation; otherwise null comes back and a proxy is built.
                IInterface iface = binder.queryLocalInterface(SystemTmsStub.DESCRIPTOR);
                if (iface != null && iface instanceof SystemTms) {
                    return (SystemTms) iface;
                }
                return new SystemTmsProxy(binder);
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
                    reply.writeString(SystemTmsStub.DESCRIPTOR);
                    return true;
                }
                case SystemTmsStub.TRANSACTION_setTmsParam: {
                    data.enforceInterface(SystemTmsStub.DESCRIPTOR);
                    // Server string first, then port, matching the order in which setTmsParam in
                    // the proxy writes them.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.setTmsParam(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case SystemTmsStub.TRANSACTION_getTmsServer: {
                    data.enforceInterface(SystemTmsStub.DESCRIPTOR);
                    String _result = this.getTmsServer();
                    // Status is written before the result because the proxy calls readException
                    // before readString; reversing these writes would break that read order.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case SystemTmsStub.TRANSACTION_getTmsVersion: {
                    data.enforceInterface(SystemTmsStub.DESCRIPTOR);
                    String _result = this.getTmsVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unmatched codes fall through to Binder's own handling, which covers system
                    // transactions and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        public static class SystemTmsProxy implements SystemTms {
            public IBinder remote;

            public SystemTmsProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return SystemTmsStub.DESCRIPTOR;
            }

            @Override
            public void setTmsParam(String server, int port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemTmsStub.DESCRIPTOR);
                    _data.writeString(server);
                    _data.writeInt(port);
                    // Flag 0 waits for the reply, so the call blocks until the remote setTmsParam
                    // has finished.
                    this.remote.transact(SystemTmsStub.TRANSACTION_setTmsParam, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply; the stub's
                    // writeNoException makes this return normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getTmsServer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemTmsStub.DESCRIPTOR);
                    this.remote.transact(SystemTmsStub.TRANSACTION_getTmsServer, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the stub puts the status ahead of the
                    // string in the reply.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both pooled Parcels are recycled in finally so they are returned even when
                    // the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getTmsVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemTmsStub.DESCRIPTOR);
                    this.remote.transact(SystemTmsStub.TRANSACTION_getTmsVersion, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
