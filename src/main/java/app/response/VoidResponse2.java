/*
 * Holds the fields of a transaction response on top of what Response2 provides, as public values
 * that callers fill through the explicit setters and read through Lombok-generated getters.
 * toString reads every field back through those getters to build a one-line description of the
 * instance.
 */
package app.response;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Lombok generates a public no-argument constructor, so a fresh instance starts with amount and
 * currency at zero and every String field null until a setter or direct assignment fills it.
 */
@NoArgsConstructor
@Getter
public class VoidResponse2 extends Response2 {

    /**
     * Amount is a long and currency an int, and neither setter checks range or sign, so whatever
     * the caller passes is stored as is.
     */
    public long amount;

    public int currency;

    public String respCode;

    public String uniqTrxNumber;

    public String extDeviceId;

    public String merchantId;

    public String trxStatus;

    public String uuid;

    public String refNumber;

    public String extDeviceDateTime;

    public String printData;

    public String expDate;

    public String approvalCode;

    public String cardHolderName;

    public String paymentSystem;

    public String issuerName;

    public String serverTrxId;

    public String acquiringBank;

    public String invoiceNumber;

    public String token;

    public String origTrxNumber;

    /**
     * Each setter only assigns its own field; since every field is also public, code may skip the
     * setters entirely.
     */
    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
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

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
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

    @Override
    public String toString() {
        // Concatenates every field through its getter in declaration order, with null Strings
        // printed as the word null; a field added to the class is left out of this text unless it
        // is appended here too.
        return "VoidResponse(amount=" + getAmount() + ", currency=" + getCurrency() + ", respCode=" + getRespCode()
                + ", uniqTrxNumber=" + getUniqTrxNumber() + ", extDeviceId=" + getExtDeviceId()
                + ", merchantId=" + getMerchantId() + ", trxStatus=" + getTrxStatus() + ", uuid=" + getUuid()
                + ", refNumber=" + getRefNumber() + ", extDeviceDateTime=" + getExtDeviceDateTime()
                + ", printData=" + getPrintData() + ", expDate=" + getExpDate()
                + ", approvalCode=" + getApprovalCode() + ", cardHolderName=" + getCardHolderName()
                + ", paymentSystem=" + getPaymentSystem() + ", issuerName=" + getIssuerName()
                + ", serverTrxId=" + getServerTrxId() + ", acquiringBank=" + getAcquiringBank()
                + ", invoiceNumber=" + getInvoiceNumber() + ", token=" + getToken()
                + ", origTrxNumber=" + getOrigTrxNumber() + ")";
    }
}
