/*
 * Models the emergency-void reply as fourteen annotated fields, of which only extDeviceId and
 * merchantId leave out isMandatory = false. Building it from a VoidRequest copies the amount,
 * currency, token and transaction number. The reference number, device and merchant data, print
 * and debug data, server and original transaction ids, acquiring bank and invoice number are
 * filled in later through setters. Both constructors pass 4 to the Response constructor.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.VoidRequest;

public class EmergencyVoidResponse extends Response {
    /**
     * Every numeric field here is optional, yet as a primitive an unset amount or currency reads
     * as 0 through its getter, not as absent.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT, isMandatory = false)
    private long amount;

    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT, isMandatory = false)
    private int currency;

    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = ASAPFieldConstants.REF_NUMBER_CODE, format = Format.STR, isMandatory = false)
    private String refNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    /**
     * There is no isMandatory here, so extDeviceId and merchantId take the annotation default,
     * unlike every other field in this class.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_ID_CODE, format = Format.STR)
    private String extDeviceId;

    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR)
    private String merchantId;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_DATE_TIME_CODE, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    /**
     * printData and debugData1 are the Format.B64 fields, but they are still held as plain
     * Strings, and the setters store whatever string they are given.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    /**
     * This is separate from uniqTrxNumber: the VoidRequest constructor fills uniqTrxNumber from
     * getTrxNumber and leaves this field null until setOrigTrxNumber is called.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_ORIG_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String origTrxNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.ACQUIRING_BANK, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    /**
     * Tagged with the literal code 30 rather than an ASAPFieldConstants entry; the same literal
     * tags invoiceNumber in LogResponse and PaymentResponse.
     */
    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    public EmergencyVoidResponse() {
        super(4);
    }

    /**
     * With a null request the constructor returns after super(4), so amount and currency stay 0
     * and token and uniqTrxNumber stay null, the same as the no-argument constructor. A non-null
     * request seeds those four fields only.
     */
    public EmergencyVoidResponse(VoidRequest request) {
        super(4);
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

    public String getToken() {
        return token;
    }

    public String getRefNumber() {
        return refNumber;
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

    public String getExtDeviceDateTime() {
        return extDeviceDateTime;
    }

    public String getPrintData() {
        return printData;
    }

    public String getDebugData1() {
        return debugData1;
    }

    public String getServerTrxId() {
        return serverTrxId;
    }

    public String getOrigTrxNumber() {
        return origTrxNumber;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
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

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
    }

    public void setOrigTrxNumber(String origTrxNumber) {
        this.origTrxNumber = origTrxNumber;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * Prints the getters in an order that differs from declaration: uniqTrxNumber, extDeviceId and
     * merchantId come before token and refNumber, so the output does not follow field order. Unset
     * strings print as null.
     */
    @Override
    public String toString() {
        return "EmergencyVoidResponse(" +
                "amount=" + getAmount() + ", " +
                "currency=" + getCurrency() + ", " +
                "uniqTrxNumber=" + getUniqTrxNumber() + ", " +
                "extDeviceId=" + getExtDeviceId() + ", " +
                "merchantId=" + getMerchantId() + ", " +
                "token=" + getToken() + ", " +
                "refNumber=" + getRefNumber() + ", " +
                "extDeviceDateTime=" + getExtDeviceDateTime() + ", " +
                "printData=" + getPrintData() + ", " +
                "debugData1=" + getDebugData1() + ", " +
                "serverTrxId=" + getServerTrxId() + ", " +
                "origTrxNumber=" + getOrigTrxNumber() + ", " +
                "acquiringBank=" + getAcquiringBank() + ", " +
                "invoiceNumber=" + getInvoiceNumber() +
                ')';
    }
}
