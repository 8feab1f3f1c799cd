// Stand-in for the terminal maker's face recognition service interface (AIDL face.FaceController,
// bound through com.dorvovan.face ... FaceDetectService): the calls FaceDeviceImpl makes.
package face;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface FaceController extends IInterface {
    int startDetect(Bundle params, OnInitListener listener) throws RemoteException;

    int registerDetectListener(OnDetectListener listener) throws RemoteException;

    String getVersion() throws RemoteException;

    void release() throws RemoteException;

    abstract class Stub extends Binder implements FaceController {
        public static final String DESCRIPTOR = "face.FaceController";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FaceController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof FaceController ? (FaceController) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
