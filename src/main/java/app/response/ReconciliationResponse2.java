/*
 * Carries a reconciliation reply on top of Response2's status fields: device, merchant and receipt
 * strings plus respCode and trxStatus. Unlike the payment replies it has no amount, currency or
 * card fields. Each field is public with one plain getter and setter, and nothing is checked or
 * derived.
 */
package app.response;

public class ReconciliationResponse2 extends Response2 {
    public String extDeviceDateTime;
    public String extDeviceId;
    public String merchantId;
    public String paymentSystem;
    /**
     * A plain string that this class neither splits nor formats.
     */
    public String printData;
    public String respCode;
    public String token;
    public String trxStatus;
    public String uniqTrxNumber;

    /**
     * Leaves all nine fields null; errorReason still starts at the OTHER_ERROR code from
     * Response2.
     */
    public ReconciliationResponse2() {
    }

    public String getExtDeviceDateTime() {
        return this.extDeviceDateTime;
    }

    public String getExtDeviceId() {
        return this.extDeviceId;
    }

    public String getMerchantId() {
        return this.merchantId;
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

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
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

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    /**
     * Begins with respCode rather than following declaration order, and skips the inherited status
     * fields because Response2.toString is not called; null fields print as null.
     */
    public String toString() {
        return "ReconciliationResponse(respCode=" + getRespCode() + ", uniqTrxNumber=" + getUniqTrxNumber() + ", extDeviceId=" + getExtDeviceId() + ", merchantId=" + getMerchantId() + ", trxStatus=" + getTrxStatus() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", printData=" + getPrintData() + ", paymentSystem=" + getPaymentSystem() + ", token=" + getToken() + ")";
    }

    /**
     * The int parameter has no effect; the object is the same as one from the no-argument
     * constructor.
     */
    public ReconciliationResponse2(int i) {
    }
}
