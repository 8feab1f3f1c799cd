// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLInputPin (not available here): what the host asks PIN entry for.
package com.elink.sdk.entity;

public class YLInputPin {
    private int timeout;
    private String pan;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }
}
