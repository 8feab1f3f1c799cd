/*
 * Holds a sale reply's card, merchant, host and receipt details on top of Response2's status
 * fields. Each field is public and has one plain getter and setter that neither check nor convert,
 * so a read returns exactly what was last stored. Its fields and toString layout are the same as
 * PaymentResponse2's. toString reads through the getters, so a subclass that overrides a getter
 * also changes the printed text.
 */
package app.response;

public class SaleResponse2 extends Response2 {
    public String acquiringBank;
    /**
     * A long with no unit conversion or sign check; it reads 0 if never set.
     */
    public long amount;
    public String authCode;
    public String cardHolderName;
    /**
     * A bare int currency that this class maps to no code table.
     */
    public int currency;
    /**
     * An opaque string that is never parsed or reformatted here.
     */
    public String expDate;
    public String extDeviceDateTime;
    public String extDeviceId;
    public String hostDateTime;
    public String invoiceNumber;
    public String issuerName;
    public String merchantId;
    public String pan;
    /**
     * A free-form string that no enum or lookup in this class constrains.
     */
    public String paymentSystem;
    public String printData;
    /**
     * A bare int with no mapping; it is 0 when unset.
     */
    public int readType;
    public String refNumber;
    public String respCode;
    public String serverTrxId;
    /**
     * Kept as a string rather than a boolean, so whatever the producer sends, including null, is
     * stored unchanged.
     */
    public String signVerify;
    public String token;
    public String trxStatus;
    /**
     * uniqTrxNumber and uuid are independent strings; nothing here generates either one or ties
     * them together.
     */
    public String uniqTrxNumber;
    public String uuid;

    /**
     * Numbers start at 0 and strings at null, while Response2's field initializer still presets
     * errorReason to the OTHER_ERROR code.
     */
    public SaleResponse2() {
    }

    public String getServerTrxId() {
        return this.serverTrxId;
    }

    public String getSignVerify() {
        return this.signVerify;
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

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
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

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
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

    public void setSignVerify(String signVerify) {
        this.signVerify = signVerify;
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

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getCardHolderName() {
        return this.cardHolderName;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getExpDate() {
        return this.expDate;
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

    public String getIssuerName() {
        return this.issuerName;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getPan() {
        return this.pan;
    }

    public String getPaymentSystem() {
        return this.paymentSystem;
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

    /**
     * Opens with amount, currency and hostDateTime and closes with token, an order unrelated to
     * declaration order. Inherited status fields are absent because Response2.toString is not
     * called, so success must be checked separately.
     */
    public String toString() {
        return "SaleResponse(amount=" + getAmount() + ", currency=" + getCurrency() + ", hostDateTime=" + getHostDateTime() + ", readType=" + getReadType() + ", pan=" + getPan() + ", respCode=" + getRespCode() + ", uniqTrxNumber=" + getUniqTrxNumber() + ", extDeviceId=" + getExtDeviceId() + ", merchantId=" + getMerchantId() + ", trxStatus=" + getTrxStatus() + ", uuid=" + getUuid() + ", authCode=" + getAuthCode() + ", refNumber=" + getRefNumber() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", printData=" + getPrintData() + ", expDate=" + getExpDate() + ", cardHolderName=" + getCardHolderName() + ", signVerify=" + getSignVerify() + ", paymentSystem=" + getPaymentSystem() + ", issuerName=" + getIssuerName() + ", serverTrxId=" + getServerTrxId() + ", acquiringBank=" + getAcquiringBank() + ", invoiceNumber=" + getInvoiceNumber() + ", token=" + getToken() + ")";
    }

    /**
     * The int argument is ignored; the object matches one from the no-argument constructor,
     * including the errorReason preset by Response2.
     */
    public SaleResponse2(int i) {
    }
}
