// Stand-in for the MoreFun YSDK EMV callback binder EmvListener (emv4, in the SDK com.morefun.yapi.emv); the program only
// passes it to the EMV handler.
package emv4;

import android.os.IBinder;
import android.os.IInterface;

public interface EmvListener extends IInterface {
    abstract class Stub extends android.os.Binder implements EmvListener {
        public static final String DESCRIPTOR = "com.morefun.yapi.emv.EmvListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback behind the binder; null for none or for one of another process. */
        public static EmvListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EmvListener ? (EmvListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
