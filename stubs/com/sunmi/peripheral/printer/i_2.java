// Stand-in for the Sunmi printer library's result callback (obfuscated name of InnerResultCallback).
package com.sunmi.peripheral.printer;

public abstract class i_2 {
    public i_2(int flags) {
    }

    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);
}
