/*
 * Binder interface for four file operations carried out in another process: copy, make
 * directories, delete and test for existence, each answering true or false. Stub unpacks an
 * incoming parcel by its transaction code, calls the matching method on its subclass, and writes
 * back an exception status followed by the result. Proxy2 does the reverse on the calling side.
 * Booleans travel as ints, 1 for true and 0 for false, and any nonzero value is read back as true.
 * asInterface returns the local object when caller and implementation share a process, and
 * otherwise a proxy around the binder.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ExtFileOperate extends IInterface {
    boolean copyFile(String sendPath, String targetPath, boolean force) throws RemoteException;

    boolean mkdirs(String dirPath) throws RemoteException;

    boolean deleteFile(String deletePath) throws RemoteException;

    boolean exists(String path) throws RemoteException;

    abstract class Stub extends Binder implements ExtFileOperate {
        /**
         * Interface token checked on every call; the literal is repeated in each method, so all
         * copies must change together.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.IExtFileOperate";
        /**
         * Codes 1 to 4 are the wire contract with the other process; renumbering a code on one
         * side only sends calls to the wrong method.
         */
        public static final int TRANSACTION_copyFile = 1;
        public static final int TRANSACTION_mkdirs = 2;
        public static final int TRANSACTION_deleteFile = 3;
        public static final int TRANSACTION_exists = 4;

        public Stub() {
            this.attachInterface(this, "com.xgd.smartpos.manager.system.IExtFileOperate");
        }

        public static ExtFileOperate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xgd.smartpos.manager.system.IExtFileOperate");
                // Same-process callers get the implementation itself; others get a Proxy2 around
                // the binder.
                return iin != null && iin instanceof ExtFileOperate ? (ExtFileOperate) iin : new Proxy2(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case TRANSACTION_copyFile:
                    data.enforceInterface("com.xgd.smartpos.manager.system.IExtFileOperate");
                    // Java evaluates arguments left to right, so the reads take sendPath,
                    // targetPath and then force in the order the proxy wrote them; a parcel
                    // holding "a", "b", 1 calls copyFile("a", "b", true).
                    _result = this.copyFile(data.readString(), data.readString(), data.readInt() != 0);
                    // The exception status must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_mkdirs:
                    data.enforceInterface("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _result = this.mkdirs(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_deleteFile:
                    data.enforceInterface("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _result = this.deleteFile(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_exists:
                    data.enforceInterface("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _result = this.exists(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.xgd.smartpos.manager.system.IExtFileOperate");
                    return true;
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements ExtFileOperate {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.xgd.smartpos.manager.system.IExtFileOperate";
            }

            public boolean copyFile(String sendPath, String targetPath, boolean force) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean flag;
                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _data.writeString(sendPath);
                    _data.writeString(targetPath);
                    // force is sent as 1 or 0 to match the stub's nonzero test.
                    _data.writeInt(force ? 1 : 0);
                    // Flags 0 make the call block until the stub's reply arrives.
                    this.remote.transact(Stub.TRANSACTION_copyFile, _data, _reply, 0);
                    // readException rethrows a failure reported by the stub, so the result is
                    // read, and the return below reached, only after a successful call.
                    _reply.readException();
                    flag = _reply.readInt() != 0;
                } finally {
                    // Recycled in finally so the pooled parcels return even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return flag;
            }

            /**
             * mkdirs, deleteFile and exists follow the same pattern, with one path string sent and
             * one boolean read back.
             */
            public boolean mkdirs(String dirPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _data.writeString(dirPath);
                    this.remote.transact(Stub.TRANSACTION_mkdirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean deleteFile(String deletePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _data.writeString(deletePath);
                    this.remote.transact(Stub.TRANSACTION_deleteFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean exists(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.IExtFileOperate");
                    _data.writeString(path);
                    this.remote.transact(Stub.TRANSACTION_exists, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
