/*
 * Defines a four-call binder interface for a log recording service, together with its stub, proxy
 * and a do-nothing default. A caller turns an IBinder into a LogRecorder with asInterface and gets
 * either the in-process stub itself or a proxy. The proxy packs each call into a Parcel and sends
 * it with transact. On the receiving side onTransact unpacks the same layout, calls the matching
 * abstract method and writes a status followed by the result. Both sides must agree on the
 * descriptor, the transaction codes and the layout of each call, and a static default
 * implementation answers when the remote reports a code as unhandled.
 */
package app.logrecorder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each call can throw RemoteException when it crosses a process boundary; the int results are
 * passed through unchanged, and this interface gives them no meaning.
 */
public interface LogRecorder extends IInterface {
    int writeLog(Bundle bundle) throws RemoteException;
    String getVersion() throws RemoteException;
    int configure(Bundle bundle) throws RemoteException;
    int getState() throws RemoteException;
    /**
     * Base class for the serving side: a subclass supplies the four methods, and onTransact routes
     * incoming transactions to them.
     */
    abstract class LogRecorderStub extends Binder implements LogRecorder {
        /**
         * Identifies the interface on both sides; the proxy writes the same text as its interface
         * token and onTransact checks it, so changing it in one place only makes every call fail
         * the check.
         */
        public static final String DESCRIPTOR ="com.morefun.yapi.device.logrecorder.LogRecorder";
        /**
         * Transaction codes are shared by the proxy and onTransact, so renumbering one side sends
         * calls to the wrong method.
         */
        public static final int TRANSACTION_getState = 1;
        public static final int TRANSACTION_configure = 2;
        public static final int TRANSACTION_writeLog = 3;
        public static final int TRANSACTION_getVersion = 4;

        public LogRecorderStub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements LogRecorder, and otherwise a new proxy that sends every call through the
         * binder.
         */
        public static LogRecorder asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface qin = b.queryLocalInterface(DESCRIPTOR);
            if (qin != null && (qin instanceof LogRecorder)) {
                return (LogRecorder) qin;
            }
            return new LogRecorder.LogRecorderStub.LogRecorderProxy(b);
        }

        /**
         * Only the first non-null implementation is accepted; every later call, and any call with
         * null, returns false and leaves the stored value unchanged.
         */
        public static boolean setDefaultImpl(LogRecorder impl) {
            if (LogRecorderProxy.sDefaultImpl == null && impl != null) {
                LogRecorderProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LogRecorder getDefaultImpl() {
            return LogRecorderProxy.sDefaultImpl;
        }

        public static class LogRecorderProxy implements LogRecorder {
            /**
             * Shared by all proxies; it is consulted only when transact returns false.
             */
            public static LogRecorder sDefaultImpl;
            public IBinder mRemote;
            public LogRecorderProxy(IBinder remote) {
                this.mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int getState() throws RemoteException {
                // Both parcels come from the platform pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.device.logrecorder.LogRecorder");
                    // A false return means the remote did not handle the code; with a default
                    // installed, the answer comes from it, and otherwise the reply is read as
                    // usual.
                    boolean _status = this.mRemote.transact(LogRecorderStub.TRANSACTION_getState, _data, _reply, 0);
                    if (!_status && LogRecorderStub.getDefaultImpl() != null) {
                        _result = sDefaultImpl.getState();
                        return _result;
                    }
                    // The reply holds a status slot before the result, so readException must run
                    // first; it rethrows an exception the server recorded and otherwise moves past
                    // the slot to the int.
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int configure(Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken("com.morefun.yapi.device.logrecorder.LogRecorder");
                    // The int flag written before the Bundle tells onTransact whether a Bundle
                    // follows: 1 means yes and 0 means null, so a null argument arrives as null on
                    // the other side.
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(LogRecorderStub.TRANSACTION_configure, _data, _reply, 0);
                    if (!_status && LogRecorderStub.getDefaultImpl() != null) {
                        // Here the original argument is passed to the default, not a copy read
                        // back from a parcel.
                        _result = sDefaultImpl.configure(param);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int writeLog(Bundle log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken("com.morefun.yapi.device.logrecorder.LogRecorder");
                    if (log != null) {
                        _data.writeInt(1);
                        log.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(LogRecorderStub.TRANSACTION_writeLog, _data, _reply, 0);
                    if (!_status && LogRecorderStub.getDefaultImpl() != null) {
                        _result = sDefaultImpl.writeLog(log);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.device.logrecorder.LogRecorder");
                    // The result is read with readString, matching the writeString in onTransact,
                    // so a null version can cross as null.
                    boolean _status = mRemote.transact(LogRecorderStub.TRANSACTION_getVersion, _data, _reply, 0);
                    if (!_status && LogRecorderStub.getDefaultImpl() != null) {
                        _result = sDefaultImpl.getVersion();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Matches the descriptor that onTransact returns for INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle param;
            int _result;
            // INTERFACE_TRANSACTION is answered with the descriptor and no token check; each other
            // known code first runs enforceInterface, which throws if the caller's token differs,
            // before any argument is read.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.morefun.yapi.device.logrecorder.LogRecorder");
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface("com.morefun.yapi.device.logrecorder.LogRecorder");
                    _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_configure:
                    data.enforceInterface("com.morefun.yapi.device.logrecorder.LogRecorder");
                    // Reads the same presence flag the proxy wrote: a nonzero value is followed by
                    // a Bundle, and zero means the method receives null.
                    if (data.readInt() != 0) {
                        param = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        param = null;
                    }
                    _result = configure(param);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_writeLog:
                    data.enforceInterface("com.morefun.yapi.device.logrecorder.LogRecorder");
                    if (data.readInt() != 0) {
                        param = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        param = null;
                    }
                    _result = writeLog(param);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface("com.morefun.yapi.device.logrecorder.LogRecorder");
                    String _result1 = getVersion();
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
            }

            // Unknown codes go to Binder, whose false return is what sends a proxy to its default
            // implementation.
            return super.onTransact(code, data, reply, flags);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

    }

    /**
     * Gives fixed answers (0 for the int calls, null for the version and the binder) and can be
     * installed through setDefaultImpl.
     */
    class DefaultLogRecorder implements LogRecorder {
        @Override
        public int getState() throws RemoteException {
            return 0;
        }

        @Override
        public int configure(Bundle param) throws RemoteException {
            return 0;
        }

        @Override
        public int writeLog(Bundle log) throws RemoteException {
            return 0;
        }

        @Override
        public String getVersion() throws RemoteException {
            return null;
        }


        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
