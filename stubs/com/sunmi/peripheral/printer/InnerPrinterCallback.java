// Stand-in for the Sunmi printer library's connection callback.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    public InnerPrinterCallback(int flags) {
    }

    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
