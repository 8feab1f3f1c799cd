// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener CalculateMacListener.
package com.cnepay.cnepayinterfacelib;

public interface CalculateMacListener {
    void onSuccess(byte[] mac);
    void onError(int code, String message);
}
