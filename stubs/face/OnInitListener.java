// Stand-in for the face service's model-initialisation callback (AIDL face.OnInitListener).
package face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnInitListener extends IInterface {
    void onInit(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements OnInitListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
