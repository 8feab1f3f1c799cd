/*
 * Binder interface with two calls, calcSignature and calcDigest, each taking two byte arrays and
 * returning one. HsmStub.asInterface returns the stub itself in-process, or an HsmProxy over a
 * remote binder. The proxy writes the descriptor token and both arrays and sends transaction 1 or
 * 2. HsmStub.onTransact reads them back in the same order, then writes a no-exception marker and
 * the result. A process-wide default implementation, set once through setDefaultImpl, stands in
 * when the remote side does not handle a transaction.
 */
package hsm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HsmService extends IInterface {
  byte[] calcSignature(byte[] first, byte[] second) throws RemoteException;
  
  byte[] calcDigest(byte[] first, byte[] second) throws RemoteException;
  
  public static abstract class HsmStub extends Binder implements HsmService {
    public static final String DESCRIPTOR = "com.morefun.yapi.device.hsm.Hsm";
    
    public static final int TRANSACTION_calcDigest = 2;
    
    public static final int TRANSACTION_calcSignature = 1;
    
    public static HsmService asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface localInterface = obj.queryLocalInterface("com.morefun.yapi.device.hsm.Hsm");
      return (localInterface != null && localInterface instanceof HsmService) ? (HsmService)localInterface : new HsmProxy(obj);
    }
    
    /**
     * Only the first non-null implementation is kept: setDefaultImpl(a) returns true, then
     * setDefaultImpl(b) or setDefaultImpl(null) returns false and leaves a in place.
     */
    public static boolean setDefaultImpl(HsmService impl) {
      if (HsmProxy.sDefaultImpl == null && impl != null) {
        HsmProxy.sDefaultImpl = impl;
        return true;
      } 
      return false;
    }
    
    public static HsmService getDefaultImpl() {
      return HsmProxy.sDefaultImpl;
    }
    
    public HsmStub() {
      attachInterface(this, "com.morefun.yapi.device.hsm.Hsm");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      byte[] result;
      // Dispatch by code: 1 runs calcSignature, 2 runs calcDigest, INTERFACE_TRANSACTION replies
      // with the descriptor, and any other code goes to Binder's own handling.
      if (code != TRANSACTION_calcSignature) {
        if (code != TRANSACTION_calcDigest) {
          if (code != INTERFACE_TRANSACTION)
            return super.onTransact(code, data, reply, flags); 
          reply.writeString("com.morefun.yapi.device.hsm.Hsm");
          return true;
        } 
        data.enforceInterface("com.morefun.yapi.device.hsm.Hsm");
        // The two createByteArray calls run left to right, so the first array the proxy wrote
        // becomes the first argument; a null the proxy wrote comes back as null.
        result = calcDigest(data.createByteArray(), data.createByteArray());
        // The no-exception marker must come before the result, because the proxy calls
        // readException before createByteArray.
        reply.writeNoException();
        reply.writeByteArray(result);
        return true;
      } 
      data.enforceInterface("com.morefun.yapi.device.hsm.Hsm");
      result = calcSignature(data.createByteArray(), data.createByteArray());
      reply.writeNoException();
      reply.writeByteArray(result);
      return true;
    }
    
    public static class HsmProxy implements HsmService {
      /**
       * Shared by every proxy; it is read through getDefaultImpl and written only by
       * setDefaultImpl.
       */
      public static HsmService sDefaultImpl;
      
      public IBinder mRemote;
      
      public HsmProxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.morefun.yapi.device.hsm.Hsm";
      }
      
      @Override
      public byte[] calcSignature(byte[] first, byte[] second) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.morefun.yapi.device.hsm.Hsm");
          data.writeByteArray(first);
          data.writeByteArray(second);
          boolean handled = this.mRemote.transact(TRANSACTION_calcSignature, data, reply, 0);
          // transact returns false when the remote side did not handle the code. In that case the
          // original arrays go to the default implementation if one is set; otherwise the reply is
          // read as usual.
          if (!handled && HsmService.HsmStub.getDefaultImpl() != null)
            return sDefaultImpl.calcSignature(first, second); 
          reply.readException();
          return reply.createByteArray();
        } finally {
          // The finally block returns both parcels to the pool on every path, including the
          // default-implementation return and thrown exceptions.
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      @Override
      public byte[] calcDigest(byte[] first, byte[] second) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.morefun.yapi.device.hsm.Hsm");
          data.writeByteArray(first);
          data.writeByteArray(second);
          boolean handled = this.mRemote.transact(TRANSACTION_calcDigest, data, reply, 0);
          if (!handled && HsmService.HsmStub.getDefaultImpl() != null)
            return sDefaultImpl.calcDigest(first, second); 
          reply.readException();
          return reply.createByteArray();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
  
  /**
   * A class declared inside an interface is implicitly public and static; this one answers every
   * call with null and has no binder.
   */
  class HsmDefaultImpl implements HsmService {
    @Override
    public byte[] calcSignature(byte[] first, byte[] second) throws RemoteException {
      return null;
    }
    
    @Override
    public byte[] calcDigest(byte[] first, byte[] second) throws RemoteException {
      return null;
    }
    
    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
