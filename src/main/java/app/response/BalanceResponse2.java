/*
 * Holds a balance reply's result fields on top of the status fields inherited from Response2. Each
 * field is public and also has one plain getter and setter, so callers can reach the same value
 * either way. No method checks or converts anything: amount and currency stay raw numbers and the
 * rest stay strings exactly as given.
 */
package app.response;

public class BalanceResponse2 extends Response2 {
    /**
     * Kept as a long and never scaled or rounded here, so whatever unit the producer uses passes
     * through unchanged.
     */
    public long amount;
    public int currency;
    public String extDeviceDateTime;
    public String paymentSystem;
    public String printData;
    public String respCode;
    public String token;
    public String trxStatus;
    public String uniqTrxNumber;
    public String uuid;

    public BalanceResponse2() {
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getAmount() {
        return this.amount;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getExtDeviceDateTime() {
        return this.extDeviceDateTime;
    }

    public String getPaymentSystem() {
        return this.paymentSystem;
    }

    public String getPrintData() {
        return this.printData;
    }

    public String getRespCode() {
        return this.respCode;
    }

    public String getToken() {
        return this.token;
    }

    public String getTrxStatus() {
        return this.trxStatus;
    }

    public String getUniqTrxNumber() {
        return this.uniqTrxNumber;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    /**
     * Builds the text through the getters and does not call Response2.toString, so success,
     * errorReason, errorMessage and opCode never appear in it; a null string field prints as null.
     */
    public String toString() {
        return "BalanceResponse(amount=" + getAmount() + ", currency=" + getCurrency() + ", respCode=" + getRespCode() + ", trxStatus=" + getTrxStatus() + ", uuid=" + getUuid() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", printData=" + getPrintData() + ", paymentSystem=" + getPaymentSystem() + ", uniqTrxNumber=" + getUniqTrxNumber() + ", token=" + getToken() + ")";
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

    /**
     * The int argument is ignored, so the object starts with numbers at zero and strings null.
     */
    public BalanceResponse2(int i) {
    }
}
