// Stand-in for the face recognition service itself (com.dorvovan.face FaceDetectService): loads its
// model on startDetect and recognises the face the run holds to the camera (none: no face, -7).
package face;

import android.os.Bundle;
import android.os.RemoteException;

import model.DetectResult;

public class FaceService extends FaceController.Stub {
    public boolean modelLoaded;
    /** The face in front of the camera, or null. */
    public DetectResult face;

    @Override
    public int startDetect(Bundle params, OnInitListener listener) throws RemoteException {
        if (params == null) {
            listener.onInit(-1);
            return -1;
        }
        modelLoaded = true;
        listener.onInit(0);
        return 0;
    }

    @Override
    public int registerDetectListener(OnDetectListener listener) throws RemoteException {
        if (!modelLoaded) {
            return -3;
        }
        if (face == null) {
            listener.onDetect(-7, null);
        } else {
            listener.onDetect(0, face);
        }
        return 0;
    }

    @Override
    public String getVersion() {
        return "face stand-in 1.0";
    }

    @Override
    public void release() {
        modelLoaded = false;
    }
}
