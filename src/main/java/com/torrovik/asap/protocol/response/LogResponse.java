/*
 * Models the log reply as annotated fields, all marked isMandatory = false except uniqTrxNumber.
 * Building it from a LogRequest copies only the request's original transaction number, which is
 * stored as uniqTrxNumber. The amount, card data, host and device times, reference and auth codes,
 * merchant data, print and debug data, acquiring bank, server id, invoice number and token are
 * filled in through setters. Both constructors pass 101 to the Response constructor.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.LogRequest;

public class LogResponse extends Response {
    /**
     * Amount, currency and read type are primitives, so a reply that lacks them reads as 0 through
     * the getters and cannot be told apart from a real zero.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT, isMandatory = false)
    private long amount;

    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT, isMandatory = false)
    private int currency;

    /**
     * Date-times are kept as plain Strings under Format.STR; this class does no parsing or format
     * check on them.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.HOST_DATE_TIME_CODE, format = Format.STR, isMandatory = false)
    private String hostDateTime;

    @ASAPField(fieldCode = ASAPFieldConstants.READ_TYPE_CODE, format = Format.INT, isMandatory = false)
    private int readType;

    @ASAPField(fieldCode = ASAPFieldConstants.PAN_CODE, format = Format.STR, isMandatory = false)
    private String pan;

    @ASAPField(fieldCode = ASAPFieldConstants.AUTH_CODE_CODE, format = Format.STR, isMandatory = false)
    private String authCode;

    @ASAPField(fieldCode = ASAPFieldConstants.REF_NUMBER_CODE, format = Format.STR, isMandatory = false)
    private String refNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_DATE_TIME_CODE, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    /**
     * This is the only field here without isMandatory = false, so it takes the annotation default;
     * the LogRequest constructor is what seeds it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_ID_CODE, format = Format.STR, isMandatory = false)
    private String extDeviceId;

    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
    private String merchantId;

    /**
     * printData and debugData1 are the Format.B64 fields, but they are held as Strings like the
     * rest, and the setters store whatever string they are given.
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
     * Tagged with the literal code 30 rather than a named constant, the same as the invoiceNumber
     * fields in the other response classes.
     */
    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;

    public LogResponse() {
        super(101);
    }

    /**
     * Here uniqTrxNumber comes from getOrigTrxNumber, not from getTrxNumber as in the other
     * response classes, so this reply carries the number the request names as original. A null
     * request returns early and leaves every field at its default of 0 or null.
     */
    public LogResponse(LogRequest request) {
        super(101);
        if (request == null) {
            return;
        }

        this.uniqTrxNumber = request.getOrigTrxNumber();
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
     * Puts uniqTrxNumber first, ahead of amount, and then prints the remaining getters; unset
     * strings appear as null, e.g. LogResponse(uniqTrxNumber=null, amount=0, ...).
     */
    @Override
    public String toString() {
        return "LogResponse(" +
                "uniqTrxNumber=" + getUniqTrxNumber() + ", " +
                "amount=" + getAmount() + ", " +
                "currency=" + getCurrency() + ", " +
                "hostDateTime=" + getHostDateTime() + ", " +
                "readType=" + getReadType() + ", " +
                "pan=" + getPan() + ", " +
                "authCode=" + getAuthCode() + ", " +
                "refNumber=" + getRefNumber() + ", " +
                "extDeviceDateTime=" + getExtDeviceDateTime() + ", " +
                "extDeviceId=" + getExtDeviceId() + ", " +
                "merchantId=" + getMerchantId() + ", " +
                "printData=" + getPrintData() + ", " +
                "debugData1=" + getDebugData1() + ", " +
                "acquiringBank=" + getAcquiringBank() + ", " +
                "serverTrxId=" + getServerTrxId() + ", " +
                "invoiceNumber=" + getInvoiceNumber() + ", " +
                "token=" + getToken() +
                ')';
    }
}
