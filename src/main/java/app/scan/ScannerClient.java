package app.scan;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Wraps Scanner. startScan rethrows RemoteException unchecked; the other calls print and swallow it,
 * so their callers get no error signal. capture
 * returns null on failure, which looks the same as a null result.
 */
public class ScannerClient {
    public final Scanner mScanner;

    public ScannerClient(Scanner scanner) {
        this.mScanner = scanner;
    }

    public void startScan(Bundle scanConfig, ScanCallback cb) {
        try {
            this.mScanner.startScan(scanConfig, cb);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void cancelScan() {
        try {
            this.mScanner.cancelScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] capture(Bundle scanConfig) {
        try {
            return this.mScanner.capture(scanConfig);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
