// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener CloseDeviceListener.
package com.cnepay.cnepayinterfacelib;

public interface CloseDeviceListener {
    void onSuccess();
}
