/*
 * Thin wrapper over a ScanProInterface service, where each method forwards one call to the
 * service. A RemoteException is caught and its stack trace printed instead of being rethrown. The
 * void calls then return normally and the two string queries return null, so callers cannot tell a
 * failed remote call from a service that returned null.
 */
package app.scan;

import android.os.RemoteException;

import app.engine.ScanProInterface;
import app.engine.ScanRequest;

public class RequestClient {
    public final ScanProInterface mService;

    public RequestClient(ScanProInterface service) {
        this.mService = service;
    }

    public void startSession(ScanRequest request, ScanCallback cb) {
        try {
            this.mService.startScan(request, cb);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            this.mService.cancel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * type is passed to readBarcode unchanged, with no range check here.
     */
    public String getInfo(int type) {
        try {
            return this.mService.readBarcode(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getConfig(int type) {
        try {
            return this.mService.readBarcodeType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
