// Stand-in for the Sunmi printer library's InnerPrinterManager: binds the printer service (one per run) and
// reports it to the callback at once.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    public static class SingletonContainer {
        public static final InnerPrinterManager instance = new InnerPrinterManager();
    }

    /** False: the printer service is not installed. */
    public static boolean installed = true;
    private SunmiPrinterService service;

    public synchronized SunmiPrinterService service() {
        if (service == null) {
            service = new SunmiPrinterService();
        }
        return service;
    }

    public synchronized void reset() {
        service = null;
        installed = true;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null) {
            throw new InnerPrinterException("no context");
        }
        if (!installed) {
            return false;
        }
        callback.onConnected(service());
        return true;
    }
}
