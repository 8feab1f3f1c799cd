/*
 * Defines a four-event callback (success with a Bundle, cancel, timeout, error with a code and
 * message) that can cross process boundaries over Android Binder. A caller holding a
 * CheckCardListenerProxy has each call written into a Parcel under a transaction code. The
 * receiving CheckCardListenerStub's onTransact reads that Parcel back in the same field order and
 * dispatches to the abstract methods a subclass implements. asInterface chooses between the local
 * stub object and a new proxy. The descriptor string and the four transaction codes must match on
 * both sides, or calls fail the interface check or reach the wrong method.
 */
package emv2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CheckCardListener extends IInterface {
   void onTimeout() throws RemoteException;

   void onError(int code, String message) throws RemoteException;

   void onSuccess(Bundle bundle) throws RemoteException;

   void onCancel() throws RemoteException;

   public abstract static class CheckCardListenerStub extends Binder implements CheckCardListener {
      /**
       * Written as the interface token by every proxy call and checked by every stub case; the
       * code repeats this literal rather than using the constant, so all copies must change
       * together.
       */
      public static final String DESCRIPTOR = "com.pos.sdk.emv.ICheckCardListener";
      /**
       * Codes 1 to 4 tie each proxy method to its stub case; both sides use these constants, so
       * renumbering one changes both.
       */
      public static final int TRANSACTION_onSuccess = 1;
      public static final int TRANSACTION_onCancel = 2;
      public static final int TRANSACTION_onTimeout = 3;
      public static final int TRANSACTION_onError = 4;

      public CheckCardListenerStub() {
         // Registers this object under the descriptor so that queryLocalInterface in asInterface
         // finds it when caller and stub share a process.
         this.attachInterface(this, "com.pos.sdk.emv.ICheckCardListener");
      }

      public static CheckCardListener asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.pos.sdk.emv.ICheckCardListener");
            // A caller in the same process gets the stub itself and calls it directly; otherwise a
            // proxy wraps the binder and marshals each call.
            return localInterface != null && localInterface instanceof CheckCardListener?(CheckCardListener)localInterface:new CheckCardListenerProxy(binder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_onSuccess:
            data.enforceInterface("com.pos.sdk.emv.ICheckCardListener");
            boolean hasBundle;
            // The proxy writes 1 before a non-null Bundle and 0 for null, so a 0 here delivers
            // onSuccess(null).
            if(data.readInt() != 0) {
               hasBundle = true;
            } else {
               hasBundle = false;
            }

            Bundle bundle = null;
            if(hasBundle) {
               bundle = Bundle.CREATOR.createFromParcel(data);
            }

            this.onSuccess(bundle);
            reply.writeNoException();
            return true;
         case TRANSACTION_onCancel:
            data.enforceInterface("com.pos.sdk.emv.ICheckCardListener");
            this.onCancel();
            reply.writeNoException();
            return true;
         case TRANSACTION_onTimeout:
            data.enforceInterface("com.pos.sdk.emv.ICheckCardListener");
            this.onTimeout();
            reply.writeNoException();
            return true;
         case TRANSACTION_onError:
            data.enforceInterface("com.pos.sdk.emv.ICheckCardListener");
            // Arguments are read in the order the proxy wrote them: the int code first, then the
            // message string.
            this.onError(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
         case INTERFACE_TRANSACTION:
            // Answers the framework's descriptor query; this case performs no interface check.
            reply.writeString("com.pos.sdk.emv.ICheckCardListener");
            return true;
         default:
            // Codes not listed here fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static class CheckCardListenerProxy implements CheckCardListener {
         public IBinder remote;

         public CheckCardListenerProxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public String getInterfaceDescriptor() {
            return "com.pos.sdk.emv.ICheckCardListener";
         }

         public void onSuccess(Bundle bundle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.pos.sdk.emv.ICheckCardListener");
               if(bundle != null) {
                  data.writeInt(1);
                  bundle.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Flag 0 makes this a blocking two-way call; readException rethrows any exception
               // the stub side recorded in place of writeNoException.
               this.remote.transact(CheckCardListenerStub.TRANSACTION_onSuccess, data, reply, 0);
               reply.readException();
            } finally {
               // Both parcels go back to the pool even when transact or readException throws.
               reply.recycle();
               data.recycle();
            }

         }

         public void onCancel() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.pos.sdk.emv.ICheckCardListener");
               this.remote.transact(CheckCardListenerStub.TRANSACTION_onCancel, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onTimeout() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.pos.sdk.emv.ICheckCardListener");
               this.remote.transact(CheckCardListenerStub.TRANSACTION_onTimeout, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onError(int code, String message) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.pos.sdk.emv.ICheckCardListener");
               data.writeInt(code);
               data.writeString(message);
               this.remote.transact(CheckCardListenerStub.TRANSACTION_onError, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
