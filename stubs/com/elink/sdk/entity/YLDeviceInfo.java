// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLDeviceInfo (not available here): the reader's identity.
package com.elink.sdk.entity;

public class YLDeviceInfo {
    private String deviceModel;
    private String userSoftVer;
    private String hardwareSN;
    private String custormerSN;
    private String deviceType;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getUserSoftVer() {
        return userSoftVer;
    }

    public void setUserSoftVer(String userSoftVer) {
        this.userSoftVer = userSoftVer;
    }

    public String getHardwareSN() {
        return hardwareSN;
    }

    public void setHardwareSN(String hardwareSN) {
        this.hardwareSN = hardwareSN;
    }

    public String getCustormerSN() {
        return custormerSN;
    }

    public void setCustormerSN(String custormerSN) {
        this.custormerSN = custormerSN;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
