/*
 * Binder interface with one call, beep(int), in the stub and proxy pattern. BeepStub.asInterface
 * returns the stub itself when the binder is in this process, or else a BeepProxy that packs the
 * type into a Parcel and sends transaction 1. BeepStub.onTransact reads the same fields in the
 * same order and calls the subclass's beep. Proxy and stub must agree on the descriptor string,
 * the transaction code and the field order.
 */
package beep;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BeepService extends IInterface {
  void beep(int type) throws RemoteException;
  
  public static abstract class BeepStub extends Binder implements BeepService {
    public static final String DESCRIPTOR = "com.pos.sdk.beep.IBeep";
    
    public static final int TRANSACTION_beep = 1;
    
    public static BeepService asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface localInterface = obj.queryLocalInterface("com.pos.sdk.beep.IBeep");
      // queryLocalInterface finds the object attached in the BeepStub constructor only when the
      // binder lives in this process, so local calls skip parceling and a remote binder gets
      // wrapped.
      return (localInterface != null && localInterface instanceof BeepService) ? (BeepService)localInterface : new BeepProxy(obj);
    }
    
    public BeepStub() {
      attachInterface(this, "com.pos.sdk.beep.IBeep");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != TRANSACTION_beep) {
        // INTERFACE_TRANSACTION is the interface descriptor query
        if (code != INTERFACE_TRANSACTION)
          return super.onTransact(code, data, reply, flags); 
        reply.writeString("com.pos.sdk.beep.IBeep");
        return true;
      } 
      // enforceInterface checks the token the proxy wrote with writeInterfaceToken before any
      // field is read; code is then reused to hold the beep type.
      data.enforceInterface("com.pos.sdk.beep.IBeep");
      code = data.readInt();
      beep(code);
      reply.writeNoException();
      return true;
    }
    
    public static class BeepProxy implements BeepService {
      public IBinder mRemote;
      
      public BeepProxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.pos.sdk.beep.IBeep";
      }
      
      @Override
      public void beep(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.pos.sdk.beep.IBeep");
          data.writeInt(type);
          this.mRemote.transact(BeepStub.TRANSACTION_beep, data, reply, 0);
          // Rethrows here any exception the remote beep reported; a normal return finds only the
          // no-exception marker written by the stub.
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
}
