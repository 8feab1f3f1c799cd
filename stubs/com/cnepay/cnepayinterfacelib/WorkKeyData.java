// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): one work key part (type 1 PIN, 2 MAC, 3 track key: key and check value).
package com.cnepay.cnepayinterfacelib;

public class WorkKeyData {
    public int type;
    public byte[] data;
}
