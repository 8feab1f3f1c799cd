// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLDeviceBaseInfo (not available here): a reader found by a search.
package com.elink.sdk.entity;

import com.elink.sdk.enums.YLChannel;

public class YLDeviceBaseInfo {
    private YLChannel deviceChannel;
    private String deviceName;
    private String deviceIndentifier;

    public YLChannel getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(YLChannel deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIndentifier() {
        return deviceIndentifier;
    }

    public void setDeviceIndentifier(String deviceIndentifier) {
        this.deviceIndentifier = deviceIndentifier;
    }
}
