/*
 * Exposes a card service across processes with Android Binder: opening and closing, reading the
 * ATR and status, reading and writing three memory areas, verifying a PIN and reading an error
 * count. A client passes an IBinder to Stub.asInterface and gets either the service object itself
 * or a Proxy2, which packs each call's arguments into a Parcel under a transaction code. On the
 * service side Stub.onTransact unpacks those arguments in the same order, calls the subclass's
 * implementation, and writes a no-exception header, an int result and, for reads, the filled
 * buffer. Read calls send only the caller's buffer length, so the service fills a fresh array, and
 * the proxy copies that array back into the caller's buffer. A process-wide fallback set once
 * through setDefaultImpl answers any call whose transact returns false, and EmptySle4442Card is an
 * implementation that returns false, 0 or null without doing anything.
 */
package app.card.sle4442;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sle4442接口
 */
public interface Sle4442Card extends IInterface {
    /**
     * 打开设备
     * @return 是否打开成功
     */
    boolean open() throws RemoteException;

    /**
     * 关闭设备
     * @return 是否关闭成功
     */
    boolean close() throws RemoteException;

    /**
     * 获取卡上电复位信息
     * @param atr 上电复位信息
     */
    int readAtr(byte[] atr) throws RemoteException;

    /**
     * 获取卡状态
     */
    int getStatus() throws RemoteException;

    /**
     * 按地址读取卡内主存储器数据内容
     * @param addr 读取地址
     * @param len 读取长度（单位：字节）
     * @param data 数据数组
     */
    int readMainMemory(int addr, int len, byte[] data) throws RemoteException;

    /**
     * 按地址写入卡内主存储器数据内容
     * @param addr 写入的卡内地址
     * @param data 数据数组
     * @param len 写入长度
     */
    int writeMainMemory(int addr, byte[] data, int len) throws RemoteException;

    /**
     * 按地址读出卡内存储器保护数据内容
     * @param addr 读取地址
     * @param len 读取长度（单位：字节）
     * @param data 数据数组
     */
    int readProtectionMemory(int addr, int len, byte[] data) throws RemoteException;

    /**
     * 按地址写入卡内存储器保护数据内容
     * @param addr 写入的卡内地址
     * @param data 数据数组
     * @param len 写入长度
     */
    int writeProtectionMemory(int addr, byte[] data, int len) throws RemoteException;

    /**
     * 按地址读取卡内安全存储器数据内容
     * @param addr 读取地址
     * @param len 读取长度（单位：字节）
     * @param data 数据数组
     */
    int readSecurityMemory(int addr, int len, byte[] data) throws RemoteException;

    /**
     * 按地址写入卡内安全存储器数据内容
     * @param addr 写入的卡内地址
     * @param data 数据数组
     * @param len 写入长度
     */
    int writeSecurityMemory(int addr, byte[] data, int len) throws RemoteException;

    /**
     * 密码校验
     * @param keytype 密码类型
     * @param keyvalue 密码值
     * @param keyvaluelen 密码值长度
     */
    int verifyPin(int keytype, byte[] keyvalue, int keyvaluelen) throws RemoteException;

    /**
     * 获取错误计数
     * @return 错误计数
     */
    int getErrorCount() throws RemoteException;

    /**
     * Binder 服务端基类
     */
    public static abstract class Stub extends Binder implements Sle4442Card {


        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * return it, so asInterface can hand it out directly and skip the Parcel round trip.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and returns the object itself when it lives in this
         * process and implements the interface. In every other case it returns a new Proxy2, so
         * each remote lookup builds a fresh proxy around the same binder.
         */
        public static Sle4442Card asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // queryLocalInterface finds the object attached by the Stub constructor only in
                // the process that created it; for a binder from another process it yields null,
                // which leads to the proxy branch.
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return (!(iin instanceof Sle4442Card) || !(iin instanceof Sle4442Card)) ? new Proxy2(binder) : (Sle4442Card) iin;
            }
        }

        /**
         * Both sides must agree on this token. Proxies write it first in every request and
         * onTransact checks it with enforceInterface, so two processes built with different values
         * fail on every call. Proxy2.getInterfaceDescriptor and three proxy methods repeat the
         * same literal instead of this constant.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.sle4442.ISLE4442Card";

        /**
         * These codes are the wire contract with the service, and renumbering breaks existing
         * peers. The value 1 is IBinder.FIRST_CALL_TRANSACTION.
         */
        public static final int TRANSACTION_open = 1;
        public static final int TRANSACTION_close = 2;
        public static final int TRANSACTION_readAtr = 3;
        public static final int TRANSACTION_getStatus = 4;
        public static final int TRANSACTION_readMainMemory = 5;
        public static final int TRANSACTION_writeMainMemory = 6;
        public static final int TRANSACTION_readProtectionMemory = 7;
        public static final int TRANSACTION_writeProtectionMemory = 8;
        public static final int TRANSACTION_readSecurityMemory = 9;
        public static final int TRANSACTION_writeSecurityMemory = 10;
        public static final int TRANSACTION_verifyPin = 11;
        public static final int TRANSACTION_getErrorCount = 12;

        @Override
        public IBinder asBinder() {
            // The stub is the Binder itself, whereas Proxy2 returns the handle of the remote
            // binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            byte[] sw;
            boolean s;

            switch (code) {
                // Answers the framework's descriptor query before any token check, so a caller can
                // learn which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_open:
                    // enforceInterface reads the token the proxy wrote first and checks it; a
                    // wrong token throws SecurityException before open runs.
                    data.enforceInterface(DESCRIPTOR);
                    s = this.open();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, and the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(s ? 1 : 0);
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    s = this.close();
                    reply.writeNoException();
                    reply.writeInt(s ? 1 : 0);
                    return true;
                case TRANSACTION_readAtr:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the client's buffer length arrives, not its contents, and -1 stands for
                    // a null array. For a 32-byte buffer the service receives a zero-filled new
                    // byte[32].
                    int len = data.readInt();
                    sw = len < 0 ? null : new byte[len];
                    int input_len = this.readAtr(sw);
                    reply.writeNoException();
                    reply.writeInt(input_len);
                    // The result int goes before the array, the order in which Proxy2.readAtr
                    // reads them back.
                    reply.writeByteArray(sw);
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_readMainMemory:
                    data.enforceInterface(DESCRIPTOR);
                    // Three ints arrive: address, requested byte count, then the client buffer's
                    // length. The buffer is sized from the third int, not from len3, so
                    // readMainMemory(16, 8, new byte[64]) gives the service a request for 8 bytes
                    // with a 64-byte array, and all 64 bytes are sent back.
                    int addr2 = data.readInt();
                    int len3 = data.readInt();
                    int count = data.readInt();
                    sw = count < 0 ? null : new byte[count];
                    int count1 = this.readMainMemory(addr2, len3, sw);
                    reply.writeNoException();
                    reply.writeInt(count1);
                    reply.writeByteArray(sw);
                    return true;
                case TRANSACTION_writeMainMemory:
                    data.enforceInterface(DESCRIPTOR);
                    int addr = data.readInt();
                    // createByteArray builds a new array from the bytes that were sent, or returns
                    // null when the proxy wrote a null array. len2 arrives separately and is
                    // passed through without any comparison to the array's length.
                    byte[] data0 = data.createByteArray();
                    int len2 = data.readInt();
                    int count2= this.writeMainMemory(addr, data0, len2);
                    reply.writeNoException();
                    reply.writeInt(count2);
                    return true;

                // Same layout as the main-memory read: address, requested length, then client
                // buffer size, with the buffer sized from the last of these.
                case TRANSACTION_readProtectionMemory:
                    data.enforceInterface(DESCRIPTOR);
                    int addr4 = data.readInt();
                    int len5 = data.readInt();
                    int len6 = data.readInt();
                    sw = len6 < 0 ? null : new byte[len6];
                    int count3 = this.readProtectionMemory(addr4, len5, sw);
                    reply.writeNoException();
                    reply.writeInt(count3);
                    reply.writeByteArray(sw);
                    return true;
                case TRANSACTION_writeProtectionMemory:
                    data.enforceInterface(DESCRIPTOR);
                    int addr5 = data.readInt();
                    // A fresh copy of the client's bytes; len7 is forwarded exactly as sent.
                    byte[] data2 = data.createByteArray();
                    int len7 = data.readInt();
                    int count4= this.writeProtectionMemory(addr5, data2, len7);
                    reply.writeNoException();
                    reply.writeInt(count4);
                    return true;
                case TRANSACTION_readSecurityMemory:
                    data.enforceInterface(DESCRIPTOR);
                    int addr6 = data.readInt();
                    int len8 = data.readInt();
                    int len9 = data.readInt();
                    // As in the other two reads, a negative length sent for a null client array
                    // becomes null here.
                    sw = len9 < 0 ? null : new byte[len9];
                    int count5 = this.readSecurityMemory(addr6, len8, sw);
                    reply.writeNoException();
                    reply.writeInt(count5);
                    reply.writeByteArray(sw);
                    return true;
                case TRANSACTION_writeSecurityMemory:
                    data.enforceInterface(DESCRIPTOR);
                    int addr7 = data.readInt();
                    byte[] data3 = data.createByteArray();
                    int len10 = data.readInt();
                    int count6= this.writeSecurityMemory(addr7, data3, len10);
                    reply.writeNoException();
                    reply.writeInt(count6);
                    return true;
                case TRANSACTION_verifyPin:
                    data.enforceInterface(DESCRIPTOR);
                    int keytype = data.readInt();
                    // The key bytes arrive as a new array, and keyvaluelen is forwarded exactly as
                    // sent, without comparing it to that array's length.
                    byte[] keyvalue = data.createByteArray();
                    int keyvaluelen = data.readInt();
                    int sw0 = this.verifyPin(keytype, keyvalue, keyvaluelen);
                    reply.writeNoException();
                    reply.writeInt(sw0);
                    return true;
                case TRANSACTION_getErrorCount:
                    data.enforceInterface(DESCRIPTOR);
                    int count7 = this.getErrorCount();
                    reply.writeNoException();
                    reply.writeInt(count7);
                    return true;
                default:
                    // Other codes go to Binder's own handling, which covers framework codes such
                    // as dump and returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flag);
            }
        }

        /**
         * 客户端代理
         */
        public static class Proxy2 implements Sle4442Card {
            /**
             * Static, so a single fallback is shared by every proxy in the process. It is written
             * only through setDefaultImpl and read through getDefaultImpl.
             */
            public static Sle4442Card sDefaultImpl;
            /**
             * Handle to the service's binder; every method sends its request through it.
             */
            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token value as Stub.DESCRIPTOR.
             */
            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.card.sle4442.ISLE4442Card";
            }

            /**
             * Writes only the token, then sends TRANSACTION_open with flag 0, which makes the call
             * synchronous, so reply holds the service's answer once transact returns.
             */
            public boolean open() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.sle4442.ISLE4442Card");
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback is installed, is the call answered locally
                    // instead; with no fallback, the reply is read as usual.
                    if (!this.mRemote.transact(TRANSACTION_open, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().open();
                    }

                    // readException rethrows an exception that the service wrote in place of
                    // writeNoException, so a service-side failure surfaces here before the result
                    // int is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                } finally {
                    // Returns both parcels to the pool on every path, including the early return
                    // through the fallback and any thrown exception.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.sle4442.ISLE4442Card");
                    if (!this.mRemote.transact(TRANSACTION_close, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().close();
                    }

                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public int readAtr(byte[] atr) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // -1 tells the stub that the caller passed null, and the stub then passes null
                    // to the service.
                    if (atr == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(atr.length);
                    }
                    if (!mRemote.transact(TRANSACTION_readAtr, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readAtr(atr);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    // Copies the returned bytes into the caller's own array, which is how the ATR
                    // reaches the caller. Parcel.readByteArray needs the sent length to equal
                    // atr.length, and that holds because the stub sized its array from the length
                    // written above.
                    reply.readByteArray(atr);
                    return _result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int defaultResult;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.sle4442.ISLE4442Card");
                    // The test is the inverse of the one in the other methods but has the same
                    // effect: the reply is read unless transact returned false and a fallback
                    // exists.
                    if (this.mRemote.transact(TRANSACTION_getStatus, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int result = reply.readInt();
                        return result;
                    }
                    defaultResult = Stub.getDefaultImpl().getStatus();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return defaultResult;
            }

            public int readMainMemory(int addr, int len, byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Write order must match the stub's reads: address, requested length, then
                    // buffer length.
                    parcel.writeInt(addr);
                    parcel.writeInt(len);
                    if (data == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(data.length);
                    }
                    if (!mRemote.transact(TRANSACTION_readMainMemory, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readMainMemory(addr, len, data);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    // Fills data in place. data.length, not len, decides how many bytes travel in
                    // each direction.
                    reply.readByteArray(data);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return _result;
            }

            public int writeMainMemory(int addr, byte[] data, int len) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(addr);
                    // The whole array is sent however small len is. writeByteArray writes -1 for a
                    // null array, and the stub turns that back into null.
                    parcel.writeByteArray(data);
                    parcel.writeInt(len);
                    if (!mRemote.transact(TRANSACTION_writeMainMemory, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().writeMainMemory(addr, data, len);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public int readProtectionMemory(int addr, int len, byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Same request layout and in-place copy-back as readMainMemory, under a
                    // different transaction code.
                    parcel.writeInt(addr);
                    parcel.writeInt(len);
                    if (data == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(data.length);
                    }
                    if (!mRemote.transact(TRANSACTION_readProtectionMemory, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readProtectionMemory(addr, len, data);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    reply.readByteArray(data);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return _result;
            }

            public int writeProtectionMemory(int addr, byte[] data, int len)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(addr);
                    // Array first and then len, matching the stub's createByteArray followed by
                    // readInt.
                    parcel.writeByteArray(data);
                    parcel.writeInt(len);
                    if (!mRemote.transact(TRANSACTION_writeProtectionMemory,
                            parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().writeProtectionMemory(addr, data, len);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public int readSecurityMemory(int addr, int len, byte[] data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the other two reads; a null data writes -1, and the stub then
                    // passes null to the service.
                    parcel.writeInt(addr);
                    parcel.writeInt(len);
                    if (data == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(data.length);
                    }
                    if (!mRemote.transact(TRANSACTION_readSecurityMemory, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readSecurityMemory(addr, len, data);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    reply.readByteArray(data);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return _result;
            }

            public int writeSecurityMemory(int addr, byte[] data, int len) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(addr);
                    parcel.writeByteArray(data);
                    parcel.writeInt(len);
                    if (!mRemote.transact(TRANSACTION_writeSecurityMemory, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().writeSecurityMemory(addr, data, len);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public int verifyPin(int keytype, byte[] keyvalue, int keyvaluelen) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(keytype);
                    // The key array is written in full, and keyvaluelen follows as a separate int
                    // that the stub does not check against the array.
                    parcel.writeByteArray(keyvalue);
                    parcel.writeInt(keyvaluelen);
                    if (!mRemote.transact(TRANSACTION_verifyPin, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().verifyPin(keytype, keyvalue, keyvaluelen);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public int getErrorCount() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Carries no arguments beyond the token, and the reply holds only the count.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(TRANSACTION_getErrorCount, parcel, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getErrorCount();
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    return _result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

        }

        /**
         * Installs the process-wide fallback used when transact returns false. Only the first
         * non-null value is kept; later calls and null arguments return false and change nothing,
         * so this method can neither replace nor clear the fallback.
         */
        public static boolean setDefaultImpl(Sle4442Card impl) {
            if (Sle4442Card.Stub.Proxy2.sDefaultImpl == null && impl != null) {
                Sle4442Card.Stub.Proxy2.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null until setDefaultImpl succeeds, and each proxy method checks for null before
         * delegating.
         */
        public static Sle4442Card getDefaultImpl() {
            return Sle4442Card.Stub.Proxy2.sDefaultImpl;
        }

    }

    /**
     * 空实现，所有方法返回默认值
     */
    class EmptySle4442Card implements Sle4442Card{

        /**
         * Each method ignores its arguments and has no side effects, so calls made through this
         * object never reach any card.
         */
        @Override
        public boolean open() throws RemoteException {
            return false;
        }

        @Override
        public boolean close() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            // With no binder behind it, this object can only answer calls inside its own process,
            // for example as the fallback given to setDefaultImpl.
            return null;
        }

        @Override
        public int readAtr(byte[] atr) throws RemoteException {
            // atr is left untouched, so the caller's buffer keeps whatever it held before the
            // call.
            return 0;
        }

        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }

        @Override
        public int readMainMemory(int addr, int len, byte[] data) throws RemoteException {
            // The buffer is not written, and the 0 result is the same whatever address or length
            // is asked for.
            return 0;
        }

        @Override
        public int writeMainMemory(int addr, byte[] data, int len) throws RemoteException {
            // Nothing is written anywhere; the 0 result does not depend on data or len.
            return 0;
        }

        @Override
        public int readProtectionMemory(int addr, int len, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int writeProtectionMemory(int addr, byte[] data, int len) throws RemoteException {
            return 0;
        }

        @Override
        public int readSecurityMemory(int addr, int len, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int writeSecurityMemory(int addr, byte[] data, int len) throws RemoteException {
            return 0;
        }

        @Override
        public int verifyPin(int keytype, byte[] keyvalue, int keyvaluelen) throws RemoteException {
            // Returns 0 without looking at the key type or the key bytes.
            return 0;
        }

        @Override
        public int getErrorCount() throws RemoteException {
            // Returns 0 like every other int method in this class.
            return 0;
        }
    }
}
