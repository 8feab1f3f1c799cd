// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener DeviceLoseListener.
package com.cnepay.cnepayinterfacelib;

public interface DeviceLoseListener {
    void deviceLose();
}
