/*
 * Defines a binder interface for a card-reading service, so a client can call the reader's
 * operations across process boundaries as if they were local. A client turns an IBinder into a
 * ReadCardOpt with Stub.asInterface. In the same process that returns the service object itself;
 * otherwise it returns a Proxy, which writes each call's arguments into a Parcel, sends them under
 * a numeric transaction code, and reads back the result and any output arrays. On the service side
 * a Stub subclass supplies the real methods, and onTransact reads the same fields in the same
 * order before dispatching. Default gives a do-nothing implementation, and setDefaultImpl can
 * install an object that proxies fall back to when a transaction is not sent.
 */
package hardware.readcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import model.CardRequest;

/**
 * Every method can throw RemoteException because it may run in another process. Methods that take
 * a byte array the caller wants filled depend on the Proxy copying the service's reply back into
 * that same array.
 */
public interface ReadCardOpt extends IInterface
{
  /**
   * The in array is sent whole, but for out only its length crosses the wire; the service fills a
   * fresh array of that length, and the proxy copies it back into out.
   */
  int calculateMac(int param, byte[] in, byte[] out)
    throws RemoteException;

  void cancel()
    throws RemoteException;

  /**
   * buffer is sent to the service and its contents on return are copied back into the caller's
   * array, so it acts as both input and output.
   */
  int getAtr(int param, byte[] buffer)
    throws RemoteException;

  int getCardInfo(int param, byte[] buffer)
    throws RemoteException;

  int getCardState(int param)
    throws RemoteException;

  int getStatus(int param)
    throws RemoteException;

  int getUid(int param, byte[] buffer)
    throws RemoteException;

  int readBlock(int param, byte[] in, byte[] out)
    throws RemoteException;

  /**
   * Same in-and-out handling of buffer as getAtr, with two ints sent ahead of it.
   */
  int readBuffer(int param, int param2, byte[] buffer)
    throws RemoteException;

  /**
   * request may be null; the proxy writes a presence flag so the service sees null rather than an
   * empty object.
   */
  int readCard(CardRequest request)
    throws RemoteException;

  int readSector(int param, byte[] in, byte[] out)
    throws RemoteException;

  /**
   * buffer travels both ways, so the caller sees any bytes the service wrote into it.
   */
  int sendCommand(int param, byte[] buffer)
    throws RemoteException;

  /**
   * The callback crosses as a binder, which lets the service call back into the client's process
   * later.
   */
  void setPinCallback(int param, PinCallback callback, int param2)
    throws RemoteException;

  /**
   * The callback binder is sent between the two ints; a null callback is sent as a null binder.
   */
  void startCardDetect(int param, ReadCardCallback callback, int param2)
    throws RemoteException;

  void stopCardDetect(int param, ReadCardCallback callback, int param2)
    throws RemoteException;

  /**
   * Both arrays are sent whole and both are copied back after the call, in the order buffer1 then
   * buffer2.
   */
  int transceiveData(int param, byte[] buffer1, byte[] buffer2)
    throws RemoteException;

  /**
   * Service side of the interface: a subclass implements the abstract methods, and the binder
   * system delivers incoming calls through onTransact.
   */
  public static abstract class Stub extends Binder implements ReadCardOpt
  {
    /**
     * Used as the interface token on every call and as the key for finding a local implementation;
     * the proxy writes the same string, and a mismatch makes enforceInterface reject the call.
     */
    public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt";
    /**
     * Each method has one unique code from 1 to 16; Proxy sends and onTransact switches on these
     * values, so a change here must be made on both sides of the connection.
     */
    public static final int TRANSACTION_calculateMac = 12;
    public static final int TRANSACTION_cancel = 3;
    public static final int TRANSACTION_getAtr = 7;
    public static final int TRANSACTION_getCardInfo = 9;
    public static final int TRANSACTION_getCardState = 13;
    public static final int TRANSACTION_getStatus = 5;
    public static final int TRANSACTION_getUid = 8;
    public static final int TRANSACTION_readBlock = 15;
    public static final int TRANSACTION_readBuffer = 6;
    public static final int TRANSACTION_readCard = 11;
    public static final int TRANSACTION_readSector = 16;
    public static final int TRANSACTION_sendCommand = 10;
    public static final int TRANSACTION_setPinCallback = 14;
    public static final int TRANSACTION_startCardDetect = 1;
    public static final int TRANSACTION_stopCardDetect = 2;
    public static final int TRANSACTION_transceiveData = 4;

    /**
     * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface hand back
     * this object directly when client and service share a process.
     */
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder whose local interface is a ReadCardOpt is returned as is,
     * so in-process calls skip parceling. Any other binder is wrapped in a new Proxy.
     */
    public static ReadCardOpt asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && (iin instanceof ReadCardOpt))
        return (ReadCardOpt)iin;
      return new Proxy(binder);
    }

    /**
     * Only the first non-null impl is kept; later calls, and any call with null, return false and
     * change nothing. The value is stored in Proxy's static field, so it is shared by every proxy
     * in the process.
     */
    public static boolean setDefaultImpl(ReadCardOpt impl)
    {
      if ((Proxy.sDefaultImpl == null) && (impl != null))
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static ReadCardOpt getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Runs on the service side for each incoming call. Each case checks the interface token, reads
     * the arguments in the exact order the proxy wrote them, calls the implementation, then writes
     * a no-exception marker, the int result and any output arrays.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      String str = DESCRIPTOR;
      // INTERFACE_TRANSACTION is answered with the descriptor
      if (code != INTERFACE_TRANSACTION)
        switch (code)
        {
        default:
          // Codes not listed here, including the binder system's own codes, go to Binder's
          // handling.
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_readSector:
        {
          // Throws if the caller's token is not DESCRIPTOR, so the call never reaches readSector.
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] in = data.createByteArray();
          // The proxy sends -1 for a null out array, so a negative length leaves out null;
          // otherwise a zeroed array of the requested size is handed to the implementation to
          // fill.
          int length = data.readInt();
          byte[] out = null;
          if (length >= 0)
            out = new byte[length];
          int result = readSector(param, in, out);
          reply.writeNoException();
          reply.writeInt(result);
          // Written after the result, matching the proxy's read order: readInt then readByteArray.
          reply.writeByteArray(out);
          return true;
        }
        case TRANSACTION_readBlock:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] in = data.createByteArray();
          int length = data.readInt();
          byte[] out = null;
          if (length >= 0)
            out = new byte[length];
          int result = readBlock(param, in, out);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(out);
          return true;
        }
        case TRANSACTION_setPinCallback:
          data.enforceInterface(str);
          // Arguments are read left to right, in the order they were written. A null binder turns
          // into a null callback; any other binder is converted into a PinCallback before the
          // call.
          setPinCallback(data.readInt(), PinCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_getCardState:
        {
          data.enforceInterface(str);
          int result = getCardState(data.readInt());
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case TRANSACTION_calculateMac:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] in = data.createByteArray();
          int length = data.readInt();
          byte[] out = null;
          if (length >= 0)
            out = new byte[length];
          int result = calculateMac(param, in, out);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(out);
          return true;
        }
        case TRANSACTION_readCard:
        {
          data.enforceInterface(str);
          // The leading int is the presence flag from the proxy: 0 means null, anything else means
          // a CardRequest follows in the parcel.
          int result = readCard(data.readInt() != 0 ? CardRequest.CREATOR.createFromParcel(data) : null);
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case TRANSACTION_sendCommand:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] buffer = data.createByteArray();
          int result = sendCommand(param, buffer);
          reply.writeNoException();
          reply.writeInt(result);
          // The same array the implementation got is written back, so whatever it changed in place
          // reaches the caller.
          reply.writeByteArray(buffer);
          return true;
        }
        case TRANSACTION_getCardInfo:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] buffer = data.createByteArray();
          int result = getCardInfo(param, buffer);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(buffer);
          return true;
        }
        case TRANSACTION_getUid:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] buffer = data.createByteArray();
          int result = getUid(param, buffer);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(buffer);
          return true;
        }
        case TRANSACTION_getAtr:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] buffer = data.createByteArray();
          int result = getAtr(param, buffer);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(buffer);
          return true;
        }
        case TRANSACTION_readBuffer:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          // The two ints come before the array, matching the proxy's write order.
          int param2 = data.readInt();
          byte[] buffer = data.createByteArray();
          int result = readBuffer(param, param2, buffer);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(buffer);
          return true;
        }
        case TRANSACTION_getStatus:
        {
          data.enforceInterface(str);
          int result = getStatus(data.readInt());
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case TRANSACTION_transceiveData:
        {
          data.enforceInterface(str);
          int param = data.readInt();
          byte[] buffer1 = data.createByteArray();
          // Both arrays arrive whole, and after the call both are written back in the same order.
          byte[] buffer2 = data.createByteArray();
          int result = transceiveData(param, buffer1, buffer2);
          reply.writeNoException();
          reply.writeInt(result);
          reply.writeByteArray(buffer1);
          reply.writeByteArray(buffer2);
          return true;
        }
        case TRANSACTION_cancel:
          data.enforceInterface(str);
          cancel();
          reply.writeNoException();
          return true;
        case TRANSACTION_stopCardDetect:
          data.enforceInterface(str);
          // The callback binder is converted back into a ReadCardCallback for the implementation;
          // stop and start read their arguments identically.
          stopCardDetect(data.readInt(), ReadCardCallback.ReadCardCallbackStub.asInterface(data.readStrongBinder()), data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_startCardDetect:
          data.enforceInterface(str);
          startCardDetect(data.readInt(), ReadCardCallback.ReadCardCallbackStub.asInterface(data.readStrongBinder()), data.readInt());
          reply.writeNoException();
          return true;
        }
      // Reached only for INTERFACE_TRANSACTION, which the check above keeps out of the switch.
      reply.writeString(str);
      return true;
    }

    /**
     * Client side: turns each method call into a synchronous binder transaction on mRemote and
     * unpacks the reply.
     */
    public static class Proxy
      implements ReadCardOpt
    {
      /**
       * Fallback set through Stub.setDefaultImpl; every method consults it only when transact
       * returns false.
       */
      public static ReadCardOpt sDefaultImpl;
      /**
       * Binder of the remote service; all calls go through it and asBinder returns it.
       */
      public IBinder mRemote;

      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      @Override
      public int calculateMac(int param, byte[] in, byte[] out)
        throws RemoteException
      {
        // Both parcels come from the system pool and are returned in finally, so they must not be
        // used after the method returns.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // Must equal Stub.DESCRIPTOR, which the service checks with enforceInterface.
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          data.writeByteArray(in);
          // Only the size of out is sent, with -1 standing for null, so the service can allocate a
          // matching array without receiving the caller's bytes.
          if (out == null)
            data.writeInt(-1);
          else
            data.writeInt(out.length);
          // Flag 0 makes the call synchronous, so reply is filled before transact returns.
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_calculateMac, data, reply, 0);
          // When the transaction was not sent and a default implementation exists, the call goes
          // to it instead and the reply is ignored.
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().calculateMac(param, in, out);
          // If the service threw an exception that can be sent back, it is rethrown here before
          // any result is read.
          reply.readException();
          int result = reply.readInt();
          // Copies the service's output into the caller's own out array rather than returning a
          // new one.
          reply.readByteArray(out);
          return result;
        }
        finally
        {
          // Runs on every path, including the fallback return and exceptions, so both parcels
          // always go back to the pool.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void cancel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          // Sends only the token; there are no arguments or results, but readException still
          // surfaces a failure on the service side.
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
          {
            Stub.getDefaultImpl().cancel();
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getAtr(int param, byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          // The whole buffer is sent, unlike the out arrays of calculateMac, because getAtr treats
          // it as both input and output.
          data.writeByteArray(buffer);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_getAtr, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().getAtr(param, buffer);
          reply.readException();
          int result = reply.readInt();
          // The service's version of buffer overwrites the caller's array after the result is
          // read.
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getCardInfo(int param, byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          data.writeByteArray(buffer);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_getCardInfo, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().getCardInfo(param, buffer);
          reply.readException();
          int result = reply.readInt();
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getCardState(int param)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_getCardState, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().getCardState(param);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Returns the same string as Stub.DESCRIPTOR.
       */
      public String getInterfaceDescriptor()
      {
        return "com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt";
      }

      @Override
      public int getStatus(int param)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_getStatus, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().getStatus(param);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getUid(int param, byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          data.writeByteArray(buffer);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_getUid, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().getUid(param, buffer);
          reply.readException();
          int result = reply.readInt();
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int readBlock(int param, byte[] in, byte[] out)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          data.writeByteArray(in);
          // Same null-as-minus-one length scheme as calculateMac, matched by the length check in
          // onTransact.
          if (out == null)
            data.writeInt(-1);
          else
            data.writeInt(out.length);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_readBlock, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().readBlock(param, in, out);
          reply.readException();
          int result = reply.readInt();
          reply.readByteArray(out);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int readBuffer(int param, int param2, byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          // param2 is written right after param, the order onTransact reads them.
          data.writeInt(param2);
          data.writeByteArray(buffer);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_readBuffer, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().readBuffer(param, param2, buffer);
          reply.readException();
          int result = reply.readInt();
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int readCard(CardRequest request)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          // A 1 flag followed by the request's own fields, or a single 0 for null, lets the
          // service rebuild the argument exactly.
          if (request != null)
          {
            data.writeInt(1);
            // Flag 0 means the request is written for a method argument, not as a return value.
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_readCard, data, reply, 0);
          // The fallback gets the original request object, not a copy taken from the parcel.
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().readCard(request);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int readSector(int param, byte[] in, byte[] out)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          data.writeByteArray(in);
          if (out == null)
            data.writeInt(-1);
          else
            data.writeInt(out.length);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_readSector, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().readSector(param, in, out);
          reply.readException();
          int result = reply.readInt();
          // The remote result is copied into out in place, so out must be the same size as the
          // length sent earlier.
          reply.readByteArray(out);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int sendCommand(int param, byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          // The whole buffer goes out and comes back, so sendCommand can return data in the same
          // array.
          data.writeByteArray(buffer);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_sendCommand, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().sendCommand(param, buffer);
          reply.readException();
          int result = reply.readInt();
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPinCallback(int param, PinCallback callback, int param2)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          // The callback's binder, not the object, is sent; the service gets a handle it can call
          // back through.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          data.writeInt(param2);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_setPinCallback, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
          {
            Stub.getDefaultImpl().setPinCallback(param, callback, param2);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void startCardDetect(int param, ReadCardCallback callback, int param2)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          // A null callback is sent as a null binder, which the service side turns back into a
          // null callback.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          data.writeInt(param2);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_startCardDetect, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
          {
            Stub.getDefaultImpl().startCardDetect(param, callback, param2);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void stopCardDetect(int param, ReadCardCallback callback, int param2)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          // The callback binder is sent the same way as in startCardDetect.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          data.writeInt(param2);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_stopCardDetect, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
          {
            Stub.getDefaultImpl().stopCardDetect(param, callback, param2);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int transceiveData(int param, byte[] buffer1, byte[] buffer2)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt");
          data.writeInt(param);
          data.writeByteArray(buffer1);
          // buffer2 follows buffer1, and the reply returns them in that order as well.
          data.writeByteArray(buffer2);
          boolean sent = this.mRemote.transact(Stub.TRANSACTION_transceiveData, data, reply, 0);
          if ((!sent) && (Stub.getDefaultImpl() != null))
            return Stub.getDefaultImpl().transceiveData(param, buffer1, buffer2);
          reply.readException();
          int result = reply.readInt();
          reply.readByteArray(buffer1);
          // Both caller arrays are overwritten in place from the reply, buffer1 first.
          reply.readByteArray(buffer2);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  public static class Default implements ReadCardOpt
  {
    @Override
    public int calculateMac(int param, byte[] in, byte[] out)
      throws RemoteException
    {
      // Leaves out unchanged and reports 0.
      return 0;
    }

    @Override
    public void cancel()
      throws RemoteException
    {
    }

    @Override
    public int getAtr(int param, byte[] buffer)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int getCardInfo(int param, byte[] buffer)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int getCardState(int param)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int getStatus(int param)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int getUid(int param, byte[] buffer)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int readBlock(int param, byte[] in, byte[] out)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int readBuffer(int param, int param2, byte[] buffer)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int readCard(CardRequest request)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int readSector(int param, byte[] in, byte[] out)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public int sendCommand(int param, byte[] buffer)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public void setPinCallback(int param, PinCallback callback, int param2)
      throws RemoteException
    {
    }

    @Override
    public void startCardDetect(int param, ReadCardCallback callback, int param2)
      throws RemoteException
    {
    }

    @Override
    public void stopCardDetect(int param, ReadCardCallback callback, int param2)
      throws RemoteException
    {
    }

    @Override
    public int transceiveData(int param, byte[] buffer1, byte[] buffer2)
      throws RemoteException
    {
      return 0;
    }

    @Override
    public IBinder asBinder()
    {
      // No binder backs this object, so anything that needs a binder from it gets null.
      return null;
    }
  }
}
