// Stand-in for the zfzf mPOS SDK bean com.zfzf.depend.entity.DeviceInfoEntity (not available here): the reader's identity and charge.
package com.zfzf.depend.entity;

public class DeviceInfoEntity {
    private int deviceType;
    private String ksn;
    private int currentElePer;
    private String firmwareVer;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public int getCurrentElePer() {
        return currentElePer;
    }

    public void setCurrentElePer(int currentElePer) {
        this.currentElePer = currentElePer;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }
}
