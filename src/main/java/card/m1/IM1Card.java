/*
 * Binder interface for a memory card service: callers open the card, read its UID, authenticate a
 * block with a key, then read or write blocks or values, and close it. Stub runs in the service
 * and maps each transaction code to one of these methods, unpacking arguments from the request
 * parcel and writing the result to the reply; Proxy runs in the client and writes the arguments in
 * the same order. When the remote side does not handle a transaction, Proxy falls back to a
 * default implementation if one was set. EmptyImpl answers every call with 0 or null.
 */
package card.m1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.felica.ParcelWriter;

public interface IM1Card extends IInterface {

  int open() throws RemoteException;

  int close() throws RemoteException;

  byte[] getUid() throws RemoteException;

  /**
   * outSno is both sent and overwritten from the reply, so its length must match what the service
   * returns.
   */
  int authenticate(int blockIndex, int type, byte[] key, byte[] outSno) throws RemoteException;

  int readBlock(int blockIndex, byte[] out) throws RemoteException;

  int writeValue(int blockIndex, byte[] value) throws RemoteException;

  int writeBlock(int blockIndex, int type, byte[] in, int inLen) throws RemoteException;

  /**
   * Base class for the service side; a subclass implements the interface methods, and Binder
   * routes incoming calls to onTransact.
   */
  public abstract static class Stub extends Binder implements IM1Card {
    /**
     * Transaction codes shared by Stub and Proxy; both sides must agree on each number.
     */
    public static final int TRANSACTION_authenticate = 4;

    public static final int TRANSACTION_close = 2;

    public static final int TRANSACTION_getUid = 3;

    public static final int TRANSACTION_open = 1;

    public static final int TRANSACTION_readBlock = 5;

    public static final int TRANSACTION_writeBlock = 7;

    public static final int TRANSACTION_writeValue = 6;

    /**
     * Descriptor written as the interface token and checked by enforceInterface on every call.
     */
    public static final String DESCRIPTOR = "com.morefun.yapi.card.m1card.IM1Card";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the local object when the binder lives in this process, so calls skip parceling, and
     * otherwise a Proxy; a null binder gives null.
     */
    public static IM1Card asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && iInterface instanceof IM1Card)
        return (IM1Card)iInterface;
      return new Proxy(obj);
    }

    /**
     * Sets the fallback only once; later calls and null arguments return false and leave it
     * unchanged.
     */
    public static boolean setDefaultImpl(IM1Card impl) {
      if (Proxy.sDefaultImpl == null && impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IM1Card getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION asks for the descriptor and is answered without a token check.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_open: {
        data.enforceInterface(DESCRIPTOR);
        int result = open();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_close: {
        data.enforceInterface(DESCRIPTOR);
        int result = close();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getUid: {
        data.enforceInterface(DESCRIPTOR);
        byte[] uid = getUid();
        reply.writeNoException();
        reply.writeByteArray(uid);
        return true;
      }
      case TRANSACTION_authenticate: {
        data.enforceInterface(DESCRIPTOR);
        int blockIndex = data.readInt();
        int type = data.readInt();
        byte[] key = data.createByteArray();
        byte[] outSno = data.createByteArray();
        // Proxy.authenticate reads the reply as exception header, int result, then outSno, so
        // whatever writeResult writes must follow that order.
        ParcelWriter.writeResult(reply, authenticate(blockIndex, type, key, outSno), outSno);
        return true;
      }
      case TRANSACTION_readBlock: {
        data.enforceInterface(DESCRIPTOR);
        int blockIndex = data.readInt();
        int outLength = data.readInt();
        // A negative length means the caller passed null, which stays null here; otherwise a fresh
        // buffer of that size is filled and returned in the reply.
        byte[] out = (outLength < 0) ? null : new byte[outLength];
        int result = readBlock(blockIndex, out);
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(out);
        return true;
      }
      case TRANSACTION_writeValue: {
        data.enforceInterface(DESCRIPTOR);
        // Arguments are evaluated left to right, so blockIndex is read before the value bytes, as
        // Proxy writes them.
        int result = writeValue(data.readInt(), data.createByteArray());
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      // This code leaves the switch and is handled below. Arguments are read in Proxy's write
      // order: blockIndex, type, in, inLen.
      case TRANSACTION_writeBlock:
        break;
      } 
      data.enforceInterface(DESCRIPTOR);
      // Java's left-to-right argument evaluation is what makes these inline reads follow that
      // order.
      int result = writeBlock(data.readInt(), data.readInt(), data.createByteArray(), data.readInt());
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }

    /**
     * Client-side stub that turns each call into a transact on mRemote.
     */
    public static class Proxy implements IM1Card {
      /**
       * Fallback set through Stub.setDefaultImpl and shared by all proxies.
       */
      public static IM1Card sDefaultImpl;

      public IBinder mRemote;

      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      public IBinder asBinder() {
        return this.mRemote;
      }

      public int authenticate(int blockIndex, int type, byte[] key, byte[] outSno) throws RemoteException {
        // Parcels come from the pool and are recycled in finally, including on the fallback path
        // and when an exception is thrown.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          _data.writeInt(blockIndex);
          _data.writeInt(type);
          _data.writeByteArray(key);
          _data.writeByteArray(outSno);
          boolean _status = this.mRemote.transact(TRANSACTION_authenticate, _data, _reply, 0);
          // transact returns false when the remote did not handle the code; only then, and only
          // with a fallback set, is the call redirected.
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().authenticate(blockIndex, type, key, outSno);
          // readException rethrows an exception the service reported, before the result is read.
          _reply.readException();
          int _result = _reply.readInt();
          // Copies the returned bytes into the caller's outSno array in place.
          _reply.readByteArray(outSno);
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int close() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          boolean _status = this.mRemote.transact(TRANSACTION_close, _data, _reply, 0);
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().close();
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getInterfaceDescriptor() {
        return "com.morefun.yapi.card.m1card.IM1Card";
      }

      public byte[] getUid() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          boolean _status = this.mRemote.transact(TRANSACTION_getUid, _data, _reply, 0);
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().getUid();
          _reply.readException();
          // The UID comes back as a new array, or null if the service returned null.
          return _reply.createByteArray();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int open() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          boolean _status = this.mRemote.transact(TRANSACTION_open, _data, _reply, 0);
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().open();
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int readBlock(int blockIndex, byte[] out) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          _data.writeInt(blockIndex);
          // Only the buffer length is sent, -1 for null, because the service fills its own array
          // and the contents come back in the reply.
          if (out == null) {
            _data.writeInt(-1);
          } else {
            _data.writeInt(out.length);
          } 
          boolean _status = this.mRemote.transact(TRANSACTION_readBlock, _data, _reply, 0);
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().readBlock(blockIndex, out);
          _reply.readException();
          int _result = _reply.readInt();
          // The returned bytes are copied into out, so the remote array's length must equal out's.
          _reply.readByteArray(out);
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int writeBlock(int blockIndex, int type, byte[] in, int inLen) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          _data.writeInt(blockIndex);
          _data.writeInt(type);
          _data.writeByteArray(in);
          // inLen is sent after the array, matching the read order in Stub.onTransact.
          _data.writeInt(inLen);
          boolean _status = this.mRemote.transact(TRANSACTION_writeBlock, _data, _reply, 0);
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().writeBlock(blockIndex, type, in, inLen);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int writeValue(int blockIndex, byte[] value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.morefun.yapi.card.m1card.IM1Card");
          _data.writeInt(blockIndex);
          _data.writeByteArray(value);
          boolean _status = this.mRemote.transact(TRANSACTION_writeValue, _data, _reply, 0);
          if (!_status && IM1Card.Stub.getDefaultImpl() != null)
            return IM1Card.Stub.getDefaultImpl().writeValue(blockIndex, value);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  /**
   * No-op implementation usable as a default: every int method returns 0, getUid returns null, and
   * it has no binder.
   */
  class EmptyImpl implements IM1Card {
    public IBinder asBinder() {
      return null;
    }

    public int authenticate(int blockIndex, int type, byte[] key, byte[] outSno) throws RemoteException {
      return 0;
    }

    public int close() throws RemoteException {
      return 0;
    }

    public byte[] getUid() throws RemoteException {
      return null;
    }

    public int open() throws RemoteException {
      return 0;
    }

    public int readBlock(int blockIndex, byte[] out) throws RemoteException {
      return 0;
    }

    public int writeBlock(int blockIndex, int type, byte[] in, int inLen) throws RemoteException {
      return 0;
    }

    public int writeValue(int blockIndex, byte[] value) throws RemoteException {
      return 0;
    }
  }
}
