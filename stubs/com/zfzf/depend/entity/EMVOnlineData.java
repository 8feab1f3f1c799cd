// Stand-in for the zfzf mPOS SDK bean com.zfzf.depend.entity.EMVOnlineData (not available here): the host's answer to an online request.
package com.zfzf.depend.entity;

public class EMVOnlineData {
    private String onlineData;
    private String responseCode;

    public String getOnlineData() {
        return onlineData;
    }

    public void setOnlineData(String onlineData) {
        this.onlineData = onlineData;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
