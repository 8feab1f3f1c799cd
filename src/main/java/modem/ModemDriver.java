/*
 * Defines a Binder IPC contract for a modem: dialing with an asynchronous status listener,
 * checking the link, sending and receiving bytes, configuring, hanging up and closing. Stub is the
 * service side. Its onTransact checks the interface token, reads the arguments from the request
 * Parcel, calls the concrete method and writes the result into the reply. Proxy2 is the client
 * side and writes each request in exactly the layout Stub reads, so the transaction codes and
 * argument order must stay identical on both sides. asInterface picks a same-process object or a
 * Proxy2, a static default implementation can take over calls the remote side did not handle, and
 * EmptyModemDriver does nothing.
 */
package modem;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call may cross a process boundary through Proxy2.
 */
public interface ModemDriver extends IInterface {
    /**
     * The int result and the listener callbacks come from the remote implementation; the listener
     * travels as a binder, so status updates arrive as separate incoming calls.
     */
    int dial(DialParam param, OnDialListener listener) throws RemoteException;

    boolean isConnected() throws RemoteException;

    int sendData(byte[] bytes) throws RemoteException;

    /**
     * The caller supplies the buffer to fill; its length is the only input the remote side
     * receives, and the returned int is whatever the implementation reports.
     */
    int receive(byte[] bytes) throws RemoteException;

    void setConfig(Bundle bundle) throws RemoteException;

    void hangUp() throws RemoteException;

    void close() throws RemoteException;

    public static abstract class Stub extends Binder implements ModemDriver {
        /**
         * Written by the proxy as the interface token and checked by enforceInterface on the stub
         * side, so both ends must use this exact string.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.device.modem.ModemDriver";
        /**
         * The codes are not in declaration order (setConfig is 1, dial 2, isConnected 3, hangUp 4,
         * sendData 5, receive 6, close 7); client and service must share this numbering.
         */
        public static final int TRANSACTION_dial = 2;
        public static final int TRANSACTION_isConnected = 3;
        public static final int TRANSACTION_sendData = 5;
        public static final int TRANSACTION_receive = 6;
        public static final int TRANSACTION_setConfig = 1;
        public static final int TRANSACTION_hangUp = 4;
        public static final int TRANSACTION_close = 7;

        /**
         * Registering the descriptor lets queryLocalInterface return this object to same-process
         * callers instead of wrapping it in a proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder owned by this process yields the local object, so
         * calls skip marshalling; anything else gets a new Proxy2.
         */
        public static ModemDriver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof ModemDriver ? (ModemDriver) iin : new Proxy2(obj);
            }
        }

        /**
         * Only the first non-null implementation is accepted; a null or a second call leaves the
         * field unchanged and returns false.
         */
        public static boolean setDefaultImpl(ModemDriver impl) {
            if (Proxy2.defaultImpl == null && impl != null) {
                Proxy2.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ModemDriver getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case mirrors one Proxy2 method: it reads arguments in the order the proxy wrote
         * them, calls the concrete method, writes writeNoException, then any result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setConfig:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // A nullable Parcelable is sent as a flag int, 1 followed by the object or 0
                    // alone, and decoded back to the object or null here.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.setConfig(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dial:
                    data.enforceInterface(DESCRIPTOR);
                    DialParam _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = DialParam.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    // The listener binder is turned back into an OnDialListener, so a caller in
                    // another process receives callbacks through OnDialListener's proxy; a null
                    // binder gives a null listener.
                    OnDialListener _arg2 = OnDialListener.Stub.asInterface(data.readStrongBinder());
                    int _result2 = this.dial(_arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = this.isConnected();
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true, 0 for false, matching the proxy's
                    // readInt() != 0.
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_hangUp:
                    data.enforceInterface(DESCRIPTOR);
                    this.hangUp();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendData:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg2_;
                    // createByteArray builds a fresh array from the length-prefixed bytes the
                    // proxy wrote with writeByteArray.
                    _arg2_ = data.createByteArray();
                    int _result4 = this.sendData(_arg2_);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_receive:
                    data.enforceInterface(DESCRIPTOR);
                    // The caller only sends the buffer length; the filled buffer goes back in the reply.
                    int _length = data.readInt();
                    // A length of -1 stands for a null buffer on the caller's side; for example, a
                    // 64-byte caller buffer produces a new 64-byte array here.
                    byte[] _buffer = _length >= 0 ? new byte[_length] : null;
                    int _result6 = this.receive(_buffer);
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    // Sent after the result int; the proxy reads them in the same order.
                    reply.writeByteArray(_buffer);
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    this.close();
                    reply.writeNoException();
                    return true;
            }
            // Codes outside this set go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around a remote binder; every method obtains two Parcels and
         * recycles both in finally, so they go back to the pool even when a call throws.
         */
        public static class Proxy2 implements ModemDriver {
            public IBinder remote;
            /**
             * Shared by all proxies of this interface and set only through Stub.setDefaultImpl.
             */
            public static ModemDriver defaultImpl;

            public Proxy2(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setConfig(Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation exists, is the call handed to it,
                    // otherwise the reply is read and any remote exception is rethrown here.
                    if (remote.transact(TRANSACTION_setConfig, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().setConfig(config);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int dial(DialParam param, OnDialListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The listener goes across as a binder reference rather than a copy, which is
                    // what lets the service call back into it later.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_dial, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }

                    int _result = defaultImpl.dial(param, listener);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (this.remote.transact(TRANSACTION_isConnected, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        // Reads the 1/0 int written by the stub.
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = defaultImpl.isConnected();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int sendData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray writes a length prefix before the bytes, which
                    // createByteArray on the stub side relies on.
                    _data.writeByteArray(data);
                    if (this.remote.transact(TRANSACTION_sendData, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = defaultImpl.sendData(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int receive(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data == null) {
                        // Only the buffer length is sent, -1 for null, because the service only
                        // writes into the buffer and never reads it.
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }

                    if (this.remote.transact(TRANSACTION_receive, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // readByteArray copies the returned bytes into the caller's own array, so
                        // the caller sees the data in the buffer it passed in.
                        _reply.readByteArray(data);
                        return _result;
                    }

                    _result = defaultImpl.receive(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void hangUp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (this.remote.transact(TRANSACTION_hangUp, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    defaultImpl.hangUp();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (this.remote.transact(TRANSACTION_close, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    defaultImpl.close();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Every query returns 0 or false, commands do nothing, and asBinder returns null, so it cannot
     * be passed across Binder.
     */
    class EmptyModemDriver implements ModemDriver {
        @Override
        public int dial(DialParam param, OnDialListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return false;
        }

        @Override
        public int sendData(byte[] bytes) throws RemoteException {
            return 0;
        }

        @Override
        public int receive(byte[] bytes) throws RemoteException {
            return 0;
        }

        @Override
        public void setConfig(Bundle bundle) throws RemoteException {

        }

        @Override
        public void hangUp() throws RemoteException {

        }

        @Override
        public void close() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
