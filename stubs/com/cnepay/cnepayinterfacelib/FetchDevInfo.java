// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): the reader identity.
package com.cnepay.cnepayinterfacelib;

public class FetchDevInfo {
    public String ksn;
    public String hardwareVer;
    public String mac;
    public String name;
    public String deviceType;
    public String deviceModel;
}
