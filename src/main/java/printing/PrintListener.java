package printing;

import android.os.RemoteException;

/**
 * Told how a print job ended.
 */
public interface PrintListener {

    void onPrintFinish() throws RemoteException;

    void onPrintError(int code, String message) throws RemoteException;

    abstract class Stub implements PrintListener {
    }
}
