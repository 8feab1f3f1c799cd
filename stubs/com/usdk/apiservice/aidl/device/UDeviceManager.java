// Stand-in for the USDK (com.usdk.apiservice) device manager: device information and the system clock.
package com.usdk.apiservice.aidl.device;

import android.os.RemoteException;

public class UDeviceManager {
    private final DeviceInfo info = new DeviceInfo();
    /** The last time set, yyyyMMddHHmmss. */
    public String systemDatetime;

    public DeviceInfo getDeviceInfo() throws RemoteException {
        return info;
    }

    public void updateSystemDatetime(String datetime) throws RemoteException {
        if (datetime == null || !datetime.matches("\\d{14}")) {
            throw new RemoteException("bad datetime " + datetime);
        }
        systemDatetime = datetime;
    }
}
