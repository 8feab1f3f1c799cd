/*
 * Models the payment reply as seventeen annotated fields. Amount, currency, host date-time, read
 * type, PAN, external device id and merchant id leave out isMandatory and so take the annotation
 * default; the other ten are marked optional. Building it from a PaymentRequest copies the amount,
 * currency, token and transaction number. Everything else arrives through setters once the reply
 * is known. Both constructors pass 61 to the Response constructor.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.PaymentRequest;

public class PaymentResponse extends Response {
    /**
     * As a primitive, an unset amount reads as 0 and cannot be told apart from a zero amount
     * through getAmount; the same holds for currency and readType.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private int currency;

    /**
     * The host date-time is kept as a plain String under Format.STR, with no parsing or format
     * check in this class.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.HOST_DATE_TIME_CODE, format = Format.STR)
    private String hostDateTime;

    @ASAPField(fieldCode = ASAPFieldConstants.READ_TYPE_CODE, format = Format.INT)
    private int readType;

    @ASAPField(fieldCode = ASAPFieldConstants.PAN_CODE, format = Format.STR)
    private String pan;

    @ASAPField(fieldCode = ASAPFieldConstants.AUTH_CODE_CODE, format = Format.STR, isMandatory = false)
    private String authCode;

    @ASAPField(fieldCode = ASAPFieldConstants.REF_NUMBER_CODE, format = Format.STR, isMandatory = false)
    private String refNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_DATE_TIME_CODE, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    /**
     * This field is optional, yet the request constructor always fills it from getTrxNumber, so
     * only the no-argument form or a null request leaves it null.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_ID_CODE, format = Format.STR)
    private String extDeviceId;

    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR)
    private String merchantId;

    /**
     * printData and debugData1 are the Format.B64 fields, held as Strings, and the setters store
     * whatever string they are given.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = ASAPFieldConstants.ACQUIRING_BANK, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    @ASAPField(fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    /**
     * Uses the literal code 30 instead of a named constant, the same as invoiceNumber in the void
     * and log responses.
     */
    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;

    public PaymentResponse() {
        super(61);
    }

    /**
     * A null request returns right after super(61), so amount and currency stay 0 and token and
     * uniqTrxNumber stay null. Any other request seeds exactly those four fields.
     */
    public PaymentResponse(PaymentRequest request) {
        super(61);
        if (request == null) {
            return;
        }

        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        this.uniqTrxNumber = request.getTrxNumber();
    }

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public String getHostDateTime() {
        return hostDateTime;
    }

    public int getReadType() {
        return readType;
    }

    public String getPan() {
        return pan;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getExtDeviceDateTime() {
        return extDeviceDateTime;
    }

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getExtDeviceId() {
        return extDeviceId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPrintData() {
        return printData;
    }

    public String getDebugData1() {
        return debugData1;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getServerTrxId() {
        return serverTrxId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getToken() {
        return token;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setHostDateTime(String hostDateTime) {
        this.hostDateTime = hostDateTime;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The print order differs from declaration: token follows merchantId, and serverTrxId comes
     * before acquiringBank. Unset strings print as null and unset numbers as 0.
     */
    @Override
    public String toString() {
        return "PaymentResponse(" +
                "amount=" + getAmount() + ", " +
                "currency=" + getCurrency() + ", " +
                "hostDateTime=" + getHostDateTime() + ", " +
                "readType=" + getReadType() + ", " +
                "pan=" + getPan() + ", " +
                "uniqTrxNumber=" + getUniqTrxNumber() + ", " +
                "extDeviceId=" + getExtDeviceId() + ", " +
                "merchantId=" + getMerchantId() + ", " +
                "token=" + getToken() + ", " +
                "authCode=" + getAuthCode() + ", " +
                "refNumber=" + getRefNumber() + ", " +
                "extDeviceDateTime=" + getExtDeviceDateTime() + ", " +
                "printData=" + getPrintData() + ", " +
                "debugData1=" + getDebugData1() + ", " +
                "serverTrxId=" + getServerTrxId() + ", " +
                "acquiringBank=" + getAcquiringBank() + ", " +
                "invoiceNumber=" + getInvoiceNumber() +
                ')';
    }
}
