/*
 * Holds the details of one logged transaction on top of Response2's status fields: amount,
 * currency and read type as numbers, and identifiers, times and printable text as strings. Each
 * field is public and has one plain setter and one plain getter, with no checks, parsing or
 * defaults beyond Java's own. Callers fill an instance through the setters or by writing the
 * fields directly, and read it back the same way. No method depends on another except toString,
 * which reads through the getters.
 */
package app.response;

public class LogResponse2 extends Response2 {
    public String acquiringBank;
    /**
     * A long with no scaling or range check; negative values pass through as given.
     */
    public long amount;
    public String authCode;
    public int currency;
    public String extDeviceDateTime;
    public String extDeviceId;
    /**
     * Times are plain strings here and are never parsed, so their format is whatever the producer
     * wrote.
     */
    public String hostDateTime;
    public String invoiceNumber;
    public String merchantId;
    public String pan;
    public String printData;
    /**
     * A bare int with no mapping in this class; if it is never set it reads as 0.
     */
    public int readType;
    public String refNumber;
    public String respCode;
    public String serverTrxId;
    public String token;
    public String trxStatus;
    public String uniqTrxNumber;

    /**
     * Leaves numbers at 0 and strings null until a setter or a direct field write fills them;
     * Response2 still presets errorReason to the OTHER_ERROR code.
     */
    public LogResponse2() {
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setHostDateTime(String hostDateTime) {
        this.hostDateTime = hostDateTime;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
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

    public String getAcquiringBank() {
        return this.acquiringBank;
    }

    public long getAmount() {
        return this.amount;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getExtDeviceDateTime() {
        return this.extDeviceDateTime;
    }

    public String getExtDeviceId() {
        return this.extDeviceId;
    }

    public String getHostDateTime() {
        return this.hostDateTime;
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getPan() {
        return this.pan;
    }

    public String getPrintData() {
        return this.printData;
    }

    public int getReadType() {
        return this.readType;
    }

    public String getRefNumber() {
        return this.refNumber;
    }

    public String getRespCode() {
        return this.respCode;
    }

    public String getServerTrxId() {
        return this.serverTrxId;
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

    /**
     * Uses its own field order, starting with uniqTrxNumber and trxStatus, which differs from
     * declaration order. The inherited status fields are left out because Response2.toString is
     * not called, so success and errorReason must be read separately.
     */
    public String toString() {
        return "LogResponse(uniqTrxNumber=" + getUniqTrxNumber() + ", trxStatus=" + getTrxStatus() + ", amount=" + getAmount() + ", currency=" + getCurrency() + ", hostDateTime=" + getHostDateTime() + ", readType=" + getReadType() + ", pan=" + getPan() + ", authCode=" + getAuthCode() + ", refNumber=" + getRefNumber() + ", respCode=" + getRespCode() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", extDeviceId=" + getExtDeviceId() + ", merchantId=" + getMerchantId() + ", printData=" + getPrintData() + ", serverTrxId=" + getServerTrxId() + ", acquiringBank=" + getAcquiringBank() + ", invoiceNumber=" + getInvoiceNumber() + ", token=" + getToken() + ")";
    }

    /**
     * The int argument is unused; the result equals one made by the no-argument constructor.
     */
    public LogResponse2(int i) {
    }
}
