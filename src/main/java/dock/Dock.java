/*
 * Defines a Binder IPC contract for a device link with five calls: send a command, write bytes,
 * read bytes, reset and query readiness. Stub is the receiving side: onTransact checks the
 * interface token, unpacks arguments from the request Parcel, calls the abstract implementation
 * and writes the reply. Proxy2 is the calling side and packs the same arguments in the same order
 * before a blocking transact. The field order in each Proxy2 method and the matching onTransact
 * case must stay identical, or values are read into the wrong parameters.
 */
package dock;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Dock extends IInterface {

    boolean sendCommand(Command command, int timeout, Bundle params) throws RemoteException;

    boolean write(byte[] data) throws RemoteException;

    int read(byte[] buffer, int timeout) throws RemoteException;

    void reset() throws RemoteException;

    boolean isReady() throws RemoteException;

    abstract class Stub extends Binder implements Dock {

        /**
         * Each Proxy2 call writes this as the interface token and onTransact checks it with
         * enforceInterface, so both processes must use the same string; it is also the answer to
         * INTERFACE_TRANSACTION.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.dock.IDock";
        /**
         * FIRST_CALL_TRANSACTION is 1, so these codes run 1 to 5, the same numbers onTransact
         * matches as literals; renumbering one side without the other sends calls to the wrong
         * method.
         */
        public static final int CODE_SEND_COMMAND = FIRST_CALL_TRANSACTION;
        public static final int CODE_WRITE_BYTES = FIRST_CALL_TRANSACTION + 1;
        public static final int CODE_READ = FIRST_CALL_TRANSACTION + 2;
        public static final int CODE_RESET = FIRST_CALL_TRANSACTION + 3;
        public static final int CODE_IS_READY = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);// 描述符->唯一标识
        }


        /**
         * A null binder gives null.
         */
        public static Dock asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process queryLocalInterface returns the Stub registered by
            // attachInterface, so calls go straight to it with no parceling; otherwise the binder
            // is wrapped in Proxy2.
            if ((localInterface != null) && (localInterface instanceof Dock)) {
                return ((Dock) localInterface);
            }
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Cases use literal numbers that must stay equal to the CODE_ constants.
            switch (code) {
                case 1:
                    // 拿参数+params
                    data.enforceInterface(DESCRIPTOR);
                    Command command;
                    // A leading int flag marks a nullable Parcelable: 0 means null, anything else
                    // means the object follows. Order here is flag, command, timeout, flag,
                    // bundle, as written by Proxy2.sendCommand.
                    if (data.readInt() != 0) {
                        command = Command.CREATOR.createFromParcel(data);
                    } else {
                        command = null;
                    }
                    int timeout = data.readInt();
                    Bundle params;
                    if (data.readInt() != 0) {
                        params = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        params = null;
                    }
                    // 处理

                    boolean send = this.sendCommand(command, timeout, params);
                    // 返回结果
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the proxy treats any nonzero value as true.
                    reply.writeInt((send) ? 1 : 0);
                    return true;

                case 2:
                    // 拿参数
                    data.enforceInterface(DESCRIPTOR);
                    // A null array written by the proxy arrives as null here, since writeByteArray
                    // marks it with length -1.
                    byte[] tmp = data.createByteArray();
                    // 处理
                    boolean write = this.write(tmp);
                    // 返回结果
                    reply.writeNoException();
                    reply.writeInt((write) ? 1 : 0);
                    return true;

                case 3:
                    // 拿参数
                    data.enforceInterface(DESCRIPTOR);
                    byte[] arr = null;
                    // Only the buffer length crosses the process, not its contents; a fresh zeroed
                    // array of that size is handed to the implementation, and the -1 sent for a
                    // null buffer leaves arr null. For a 64-byte caller buffer, a 64-byte array is
                    // filled here.
                    int len = data.readInt();
                    if (len >= 0) {
                        arr = new byte[len];
                    }
                    int timeoutt = data.readInt();
                    // 处理
                    int read = this.read(arr, timeoutt);
                    // 返回结果
                    reply.writeNoException();
                    // The count is written before the array, the same order Proxy2.read reads them
                    // back.
                    reply.writeInt(read);
                    reply.writeByteArray(arr);
                    return true;

                case 4:
                    // 拿参数
                    data.enforceInterface(DESCRIPTOR);
                    // 处理
                    this.reset();
                    // 返回结果
                    reply.writeNoException();
                    return true;

                case 5:
                    // 拿参数
                    data.enforceInterface(DESCRIPTOR);
                    // 处理
                    boolean isReady = this.isReady();
                    // 返回结果
                    reply.writeNoException();
                    reply.writeInt((isReady) ? 1 : 0);
                    return true;

                // Answered without enforceInterface, since this query only asks which descriptor
                // the binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy2 implements Dock {

            /**
             * Binder of the other process that every call is sent to.
             */
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }


            @Override
            public boolean sendCommand(Command command, int timeout, Bundle params) throws RemoteException {
                // Both Parcels are recycled in finally, so they go back to the pool even when
                // transact or readException throws.
                Parcel write = Parcel.obtain();
                Parcel read = Parcel.obtain();
                boolean result;
                try {
                    // 写
                    write.writeInterfaceToken(DESCRIPTOR);
                    // 放参数
                    if (command != null) {
                        write.writeInt(1);
                        command.writeToParcel(write, 0);
                    } else {
                        write.writeInt(0);
                    }

                    write.writeInt(timeout);
                    if (params != null) {
                        write.writeInt(1);
                        params.writeToParcel(write, 0);
                    } else {
                        write.writeInt(0);
                    }

                    // 传
                    this.remote.transact(CODE_SEND_COMMAND, write, read, 0);
                    // 读
                    read.readException();
                    result = read.readInt() != 0;
                } finally {
                    read.recycle();
                    write.recycle();
                }
                return result;
            }

            @Override
            public boolean write(byte[] data) throws RemoteException {
                Parcel write = Parcel.obtain();
                Parcel read = Parcel.obtain();
                boolean result;
                try {
                    // 写
                    write.writeInterfaceToken(DESCRIPTOR);
                    // 放参数
                    write.writeByteArray(data);
                    // 传
                    this.remote.transact(CODE_WRITE_BYTES, write, read, 0);
                    // 读
                    read.readException();
                    result = read.readInt() != 0;
                } finally {
                    read.recycle();
                    write.recycle();
                }
                return result;
            }

            @Override
            public int read(byte[] buffer, int timeout) throws RemoteException {
                Parcel write = Parcel.obtain();
                Parcel read = Parcel.obtain();
                int result;
                try {
                    // 写
                    write.writeInterfaceToken(Dock.Stub.DESCRIPTOR);
                    // 放参数
                    if (buffer == null) {
                        // -1 tells the receiving side the caller passed no buffer.
                        write.writeInt(-1);
                    } else {
                        write.writeInt(buffer.length);
                    }
                    write.writeInt(timeout); // int
                    // 传
                    this.remote.transact(CODE_READ, write, read, 0);
                    // 读
                    read.readException();
                    result = read.readInt();
                    // Copies the returned bytes into the caller's own array, so read data appears
                    // in buffer while the return value is the count produced by the
                    // implementation.
                    read.readByteArray(buffer);
                } finally {
                    read.recycle();
                    write.recycle();
                }
                return result;
            }

            @Override
            public void reset() throws RemoteException {
                Parcel write = Parcel.obtain();
                Parcel read = Parcel.obtain();
                try {
                    // 写
                    write.writeInterfaceToken(DESCRIPTOR);
                    // 放参数
                    // 不需要
                    // 传
                    this.remote.transact(CODE_RESET, write, read, 0);
                    // 读
                    read.readException();
                    // 不需要
                } finally {
                    read.recycle();
                    write.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel write = Parcel.obtain();
                Parcel read = Parcel.obtain();
                boolean result;
                try {
                    // 写
                    write.writeInterfaceToken(DESCRIPTOR);
                    // 放参数
                    // 不需要
                    // 传
                    this.remote.transact(CODE_IS_READY, write, read, 0);
                    // 读
                    read.readException();
                    result = read.readInt() != 0;
                } finally {
                    read.recycle();
                    write.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so asInterface on it yields a
                // proxy again.
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
