// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener ConnectDeviceListener.
package com.cnepay.cnepayinterfacelib;

public interface ConnectDeviceListener {
    void openSucc();
    void openFail(int code, String message);
}
