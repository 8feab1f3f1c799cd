// Stand-in for the face service's recognition callback (AIDL face.OnDetectListener).
package face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import model.DetectResult;

public interface OnDetectListener extends IInterface {
    void onDetect(int resultCode, DetectResult result) throws RemoteException;

    abstract class Stub extends Binder implements OnDetectListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
