// Stand-in for the Topwise (com.topwise.cloudpos) system information service.
package com.topwise.cloudpos.aidl.system;

import android.os.RemoteException;

public class AidlSystem {
    public String serialNo = "T1-0001";

    public String getSerialNo() throws RemoteException {
        return serialNo;
    }

    public String getSecurityDriverVersion() throws RemoteException {
        return "1.0";
    }

    public String getAndroidKernelVersion() throws RemoteException {
        return System.getProperty("os.version");
    }

    public String getHardWireVersion() throws RemoteException {
        return "T1";
    }

    public String getCurSdkVersion() throws RemoteException {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }
}
