package hardware.readcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the PIN callback handed to ReadCardOpt.setPinCallback (descriptor
 * com.sunmi.pay.hardware.aidlv2.readcard.PinCallback). A binder of this process hands back its local implementation.
 */
public interface PinCallback extends IInterface {

    abstract class Stub extends Binder implements PinCallback {
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.readcard.PinCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PinCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PinCallback) {
                return (PinCallback) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
