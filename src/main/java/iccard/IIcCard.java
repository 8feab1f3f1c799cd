package iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the contact chip card reader (descriptor com.pos.sdk.iccard.IIcCard). The service runs in this process: asInterface hands back the local implementation.
 */
public interface IIcCard extends IInterface {

    byte[] reset() throws RemoteException;

    boolean isReady() throws RemoteException;

    void powerOff() throws RemoteException;

    byte[] transceive(byte[] command) throws RemoteException;

    abstract class Stub extends Binder implements IIcCard {
        public static final String DESCRIPTOR = "com.pos.sdk.iccard.IIcCard";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIcCard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIcCard) {
                return (IIcCard) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
