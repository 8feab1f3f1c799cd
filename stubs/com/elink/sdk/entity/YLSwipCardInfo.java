// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLSwipCardInfo (not available here): what the host asks a card wait for.
package com.elink.sdk.entity;

public class YLSwipCardInfo {
    private int timeout;
    private String moneyNum;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }
}
