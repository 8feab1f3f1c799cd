/*
 * Holds a refund reply on top of Response2's status fields. It has the same card, merchant and
 * receipt fields as PaymentResponse2, plus origTrxNumber, and it lacks hostDateTime and
 * signVerify. Each field is public and has one plain getter and setter, so a value read back is
 * exactly what was last stored. Nothing relates origTrxNumber to uniqTrxNumber; both are plain
 * strings set independently. toString reads through the getters and covers only this class's own
 * fields.
 */
package app.response;

public class RefundResponse2 extends Response2 {
    public String acquiringBank;
    /**
     * A long passed through as given; the class enforces no sign, so the stored amount is whatever
     * the producer set.
     */
    public long amount;
    public String authCode;
    public String cardHolderName;
    /**
     * A bare int currency with no lookup; it is 0 when unset.
     */
    public int currency;
    public String expDate;
    /**
     * Times stay unparsed strings in whatever format was stored.
     */
    public String extDeviceDateTime;
    public String extDeviceId;
    public String invoiceNumber;
    public String issuerName;
    public String merchantId;
    /**
     * Stored and returned unchanged; this class never compares it to uniqTrxNumber or checks that
     * it is set.
     */
    public String origTrxNumber;
    public String pan;
    public String paymentSystem;
    public String printData;
    /**
     * A bare int with no mapping; it reads 0 unless set.
     */
    public int readType;
    public String refNumber;
    public String respCode;
    public String serverTrxId;
    public String token;
    public String trxStatus;
    public String uniqTrxNumber;
    /**
     * A separate string from uniqTrxNumber and origTrxNumber; none of the three is generated here.
     */
    public String uuid;

    /**
     * Numbers start at 0 and strings at null, while Response2's initializer still sets errorReason
     * to the OTHER_ERROR code.
     */
    public RefundResponse2() {
    }

    public String getPan() {
        return this.pan;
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

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setOrigTrxNumber(String origTrxNumber) {
        this.origTrxNumber = origTrxNumber;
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

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public String getIssuerName() {
        return this.issuerName;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getOrigTrxNumber() {
        return this.origTrxNumber;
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

    public String getServerTrxId() {
        return this.serverTrxId;
    }

    /**
     * Starts with amount, currency and respCode and ends with readType and pan, an order that
     * differs from both declaration order and the PaymentResponse2 layout. The inherited status
     * fields are omitted because Response2.toString is not called.
     */
    public String toString() {
        return "RefundResponse(amount=" + getAmount() + ", currency=" + getCurrency() + ", respCode=" + getRespCode() + ", uniqTrxNumber=" + getUniqTrxNumber() + ", extDeviceId=" + getExtDeviceId() + ", merchantId=" + getMerchantId() + ", trxStatus=" + getTrxStatus() + ", uuid=" + getUuid() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", printData=" + getPrintData() + ", expDate=" + getExpDate() + ", cardHolderName=" + getCardHolderName() + ", paymentSystem=" + getPaymentSystem() + ", issuerName=" + getIssuerName() + ", serverTrxId=" + getServerTrxId() + ", acquiringBank=" + getAcquiringBank() + ", invoiceNumber=" + getInvoiceNumber() + ", token=" + getToken() + ", origTrxNumber=" + getOrigTrxNumber() + ", authCode=" + getAuthCode() + ", refNumber=" + getRefNumber() + ", readType=" + getReadType() + ", pan=" + getPan() + ")";
    }

    /**
     * Ignores its int argument and gives the same result as the no-argument constructor.
     */
    public RefundResponse2(int i) {
    }
}
