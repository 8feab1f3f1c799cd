/*
 * Lets a client switch device UI features in another process over Binder: the status bar, volume
 * keys, navigation bar, lock screen and USB. SystemUiOperateStub is the serving side; its
 * onTransact matches each of five transaction codes to one setter, decodes the boolean argument
 * and writes back the boolean result. SystemUiOperateProxy is the client side; each of its methods
 * writes the interface token and the flag, transacts synchronously, checks for a remote exception
 * and decodes the result. Booleans travel as ints in both directions, and asInterface returns the
 * local stub within one process and a proxy otherwise.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * UI操作接口
 */
public interface SystemUiOperate extends IInterface {
    /**
     * 设置状态栏显示和关闭状态
     *
     * @param enabled 是否使能
     * @return 操作是否成功  true:成功, false:失败
     */
    boolean setStatusBarEnabled(boolean enabled) throws RemoteException;

    /**
     * 设置音量键使能标志
     *
     * @param enabled 是否使能
     * @return 操作是否成功  true:成功, false:失败
     */
    boolean setVolumeKeyEnabled(boolean enabled) throws RemoteException;

    /**
     * 设置Nav栏显示和关闭状态
     *
     * @param enabled 是否使能
     * @return 操作是否成功  true:成功, false:失败
     */
    boolean setNavBarEnabled(boolean enabled) throws RemoteException;

    /**
     * 设置锁屏使能状态
     *
     * @param enabled 是否使能
     * @return 操作是否成功  true:成功, false:失败
     */
    boolean setLockScreenEnabled(boolean enabled) throws RemoteException;

    /**
     * 设置USB开启关闭状态
     *
     * @param enabled 是否使能
     * @return 操作是否成功  true:成功, false:失败
     */
    boolean setUsbEnabled(boolean enabled) throws RemoteException;

    abstract class SystemUiOperateStub extends Binder implements SystemUiOperate {
        /**
         * Token written at the head of every proxy call and checked by enforceInterface before the
         * stub reads any argument.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.ISystemUIOperate";
        /**
         * The five codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 4 in the
         * order the setters are declared; the proxy and the stub must use the same numbers or a
         * call reaches the wrong setter.
         */
        public static final int TRANSACTION_setStatusBarEnabled = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_setVolumeKeyEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_setNavBarEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_setLockScreenEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_setUsbEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;

        public SystemUiOperateStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it in
            // the same process.
            this.attachInterface(this, SystemUiOperateStub.DESCRIPTOR);
        }

        public static SystemUiOperate asInterface(IBinder binder) {
            if (binder == null) {
                return null;

            } else {
                // A binder owned by this process returns the stub itself and the calls stay
                // direct; a remote binder returns null and is wrapped in a proxy.
                IInterface iInterface = binder.queryLocalInterface(SystemUiOperateStub.DESCRIPTOR);
                if (iInterface != null && iInterface instanceof SystemUiOperate) {
                    return (SystemUiOperate) iInterface;
                } else {
                    return new SystemUiOperateProxy(binder);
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
                // Answers a query for the interface name with the descriptor, without calling any
                // setter.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(SystemUiOperateStub.DESCRIPTOR);
                    return true;
                }
                case SystemUiOperateStub.TRANSACTION_setStatusBarEnabled: {
                    data.enforceInterface(SystemUiOperateStub.DESCRIPTOR);
                    // The flag arrives as an int, and any nonzero value counts as true: a proxy
                    // sending true writes 1, which reads back as true, and 0 reads as false.
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = this.setStatusBarEnabled(_arg0);
                    reply.writeNoException();
                    // The result goes back as 1 or 0 after the no-exception status, matching the
                    // proxy's readException then readInt order.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case SystemUiOperateStub.TRANSACTION_setVolumeKeyEnabled: {
                    data.enforceInterface(SystemUiOperateStub.DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    // Same decoding as the status bar case: the int becomes a boolean, and the
                    // result goes back as 1 or 0 after the status.
                    boolean _result = this.setVolumeKeyEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case SystemUiOperateStub.TRANSACTION_setNavBarEnabled: {
                    data.enforceInterface(SystemUiOperateStub.DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = this.setNavBarEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case SystemUiOperateStub.TRANSACTION_setLockScreenEnabled: {
                    data.enforceInterface(SystemUiOperateStub.DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = this.setLockScreenEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case SystemUiOperateStub.TRANSACTION_setUsbEnabled: {
                    data.enforceInterface(SystemUiOperateStub.DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = this.setUsbEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default: {
                    // Codes outside the five setters go to Binder's handling, which serves system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        public static class SystemUiOperateProxy implements SystemUiOperate {
            /**
             * The remote binder that every call transacts on; it is also what asBinder hands out.
             */
            public IBinder remote;

            public SystemUiOperateProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Returns the same token that the proxy writes into each request.
             */
            public String getInterfaceDescriptor() {
                return SystemUiOperateStub.DESCRIPTOR;
            }

            @Override
            public boolean setStatusBarEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemUiOperateStub.DESCRIPTOR);
                    // Encodes true as 1 and false as 0, the form the stub decodes with readInt()
                    // != 0.
                    _data.writeInt((enabled ? 1 : 0));
                    // Flag 0 makes the call block until the remote setter has returned and the
                    // reply is filled.
                    this.remote.transact(SystemUiOperateStub.TRANSACTION_setStatusBarEnabled, _data, _reply, 0);
                    // Rethrows a remote exception recorded in the reply before the result int is
                    // read, so a failed call never yields a stale boolean.
                    _reply.readException();
                    // The reply int decodes like the request: 1 gives true, 0 gives false.
                    boolean _result = (_reply.readInt() != 0);
                    return _result;
                } finally {
                    // The pooled Parcels are returned in finally on both the success and the
                    // exception path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setVolumeKeyEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemUiOperateStub.DESCRIPTOR);
                    _data.writeInt((enabled ? 1 : 0));
                    this.remote.transact(SystemUiOperateStub.TRANSACTION_setVolumeKeyEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setNavBarEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemUiOperateStub.DESCRIPTOR);
                    // Same encoding as the other setters, 1 for enabled and 0 for disabled.
                    _data.writeInt((enabled ? 1 : 0));
                    this.remote.transact(SystemUiOperateStub.TRANSACTION_setNavBarEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (_reply.readInt() != 0);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setLockScreenEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemUiOperateStub.DESCRIPTOR);
                    // The flag is encoded the same way here, 1 for true and 0 for false.
                    _data.writeInt(enabled ? 1 : 0);
                    this.remote.transact(SystemUiOperateStub.TRANSACTION_setLockScreenEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result =  _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setUsbEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SystemUiOperateStub.DESCRIPTOR);
                    // The expression still yields 1 for true and 0 for false, so the stub decodes
                    // it exactly like the other flags.
                    _data.writeInt((enabled ? true : false) ? 1 : 0);
                    this.remote.transact(SystemUiOperateStub.TRANSACTION_setUsbEnabled, _data, _reply, 0);
                    _reply.readException();
                    // The result is decoded from the reply int, with nonzero meaning success.
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
