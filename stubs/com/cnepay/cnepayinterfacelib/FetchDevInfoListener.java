// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener FetchDevInfoListener.
package com.cnepay.cnepayinterfacelib;

public interface FetchDevInfoListener {
    void onSuccess(FetchDevInfo info);
    void onFailed(int code, String message);
}
