// Stand-in for the USDK (com.usdk.apiservice) device information record.
package com.usdk.apiservice.aidl.device;

public class DeviceInfo {
    public String serialNo = "DX8000-0001";
    public String model = "DX8000";
    public String firmwareVersion = "1.0.0";
    public String androidKernelVersion = System.getProperty("os.version");
    public String androidOSVersion = android.os.Build.VERSION.RELEASE;

    public String getSerialNo() {
        return serialNo;
    }

    public String getModel() {
        return model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getAndroidKernelVersion() {
        return androidKernelVersion;
    }

    public String getAndroidOSVersion() {
        return androidOSVersion;
    }
}
