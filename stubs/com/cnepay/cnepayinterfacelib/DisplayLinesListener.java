// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener DisplayLinesListener.
package com.cnepay.cnepayinterfacelib;

public interface DisplayLinesListener {
    void success();
}
