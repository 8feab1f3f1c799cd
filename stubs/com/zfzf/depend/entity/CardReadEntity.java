// Stand-in for the zfzf mPOS SDK bean com.zfzf.depend.entity.CardReadEntity (not available here): what the host asks a card read for.
package com.zfzf.depend.entity;

public class CardReadEntity {
    private int tradeType;
    private int timeout;
    private String amount;
    private boolean supportFallback;

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean isSupportFallback() {
        return supportFallback;
    }

    public void setSupportFallback(boolean supportFallback) {
        this.supportFallback = supportFallback;
    }
}
