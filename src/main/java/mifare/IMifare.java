package mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the Mifare card reader (descriptor com.pos.sdk.mifare.IMifare). The service runs in this process: asInterface hands back the local implementation.
 */
public interface IMifare extends IInterface {

    abstract class MifareStub extends Binder implements IMifare {
        public static final String DESCRIPTOR = "com.pos.sdk.mifare.IMifare";

        public MifareStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMifare asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMifare) {
                return (IMifare) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
