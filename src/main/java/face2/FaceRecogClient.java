/*
 * Thin wrapper that holds a FaceRecog and forwards getVersion, startRecognition and reset
 * unchanged, so each may throw RemoteException.
 */
package face2;

import android.os.RemoteException;

public class FaceRecogClient {

    public final FaceRecog service;

    public FaceRecogClient(FaceRecog service) {
        this.service = service;
    }

    public String getVersion() throws RemoteException {
        return this.service.getVersion();
    }

    public void startRecognition(FaceRecogRequest request, FaceRecogCallback callback) throws RemoteException {
        this.service.startRecognition(request, callback);
    }

    public void reset() throws RemoteException {
        this.service.reset();
    }
}
