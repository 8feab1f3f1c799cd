// Stand-in for the Sunmi PIN pad callback binder (app.pinpad.PinPadCallback, in the Sunmi pay SDK PinPadListener); the
// program only passes it to the PIN pad service (app.pinpad.IPinPadOpt).
package app.pinpad;

import android.os.IBinder;
import android.os.IInterface;

public interface PinPadCallback extends IInterface {
    abstract class Stub extends android.os.Binder implements PinPadCallback {
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback behind the binder; null for none or for one of another process. */
        public static PinPadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PinPadCallback ? (PinPadCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
