/*
 * Models the AUTHCONFIRM request with the same field set as the cancel request: operation code,
 * amount, currency, and optional token, transaction numbers, server id, merchant id, debug data
 * and original invoice number. Each field's @ASAPField gives its code, its format and, for the
 * optional ones, isMandatory false. Construction funnels into the nine-argument constructor,
 * whether it starts from getDefault or from a deprecated overload, and the caller's omitted fields
 * become null.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

/*
    PARAM:    0 - TOTAL AMOUNT
            4 - CURRENCY CODE
            16 - TOKEN
*/
public class AuthConfirmRequest extends Request {

    /**
     * Set by the initializer before any constructor runs, so all instances report AUTHCONFIRM
     * unless setOperationCode overrides it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
    private int operationCode = ASAPOperationCodes.AUTHCONFIRM;
    /**
     * Amount and currency are boxed, so they read as null after the no-arg constructor and as the
     * given numbers after any other constructor.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private Long amount;
    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private Integer currency;
    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String trxNumber;
    /**
     * The field is marked Format.B64 but stored as a String, and nothing here encodes or decodes
     * it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;
    @ASAPField(fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE, format = Format.STR, isMandatory = false)
    private String serverTrxId;
    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
    private String merchantId;
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_ORIG_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String origTrxNumber;
    @ASAPField(fieldCode = ASAPFieldConstants.ORIG_INVOICE_NUMBER, format = Format.STR, isMandatory = false)
    private String origInvoiceNumber;


    /**
     * Produces an empty request carrying only the operation code; the rest comes through the
     * setters.
     */
    public AuthConfirmRequest() {
    }

    /**
     * The argument order here is not the constructor's: trxNumber goes to the third constructor
     * slot and invoiceNumber to the last, origInvoiceNumber. For getDefault(700, 2, "A", "B", "C")
     * the result has trxNumber "C", serverTrxId "B", origInvoiceNumber "A", and null token,
     * debugData1, merchantId and origTrxNumber.
     */
    public static AuthConfirmRequest getDefault(long amount, int currency, String invoiceNumber, String serverTrxId, String trxNumber){
        return new AuthConfirmRequest(amount, currency, trxNumber, null, null, serverTrxId, null, null, invoiceNumber);
    }


    public Long getAmount() {
        return this.amount;
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public String getDebugData1() {
        return this.debugData1;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getOrigInvoiceNumber() {
        return origInvoiceNumber;
    }

    public String getOrigTrxNumber() {
        return origTrxNumber;
    }

    public String getServerTrxId() {
        return this.serverTrxId;
    }

    public String getToken() {
        return this.token;
    }

    public String getTrxNumber() {
        return this.trxNumber;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public void setOrigInvoiceNumber(String origInvoiceNumber) {
        this.origInvoiceNumber = origInvoiceNumber;
    }

    public void setOrigTrxNumber(String origTrxNumber) {
        this.origTrxNumber = origTrxNumber;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    @Override
    public String toString() {
        // Concatenates all fields through their getters, exposing the token and ids as they are
        // stored.
        return "AuthConfirmRequest(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operationCode=" + this.getOperationCode() + ", trxNumber=" + this.getTrxNumber() + ", token=" + this.getToken() + ", debugData1=" + this.getDebugData1() + ", serverTrxId=" + this.getServerTrxId() + ", merchantId=" + this.getMerchantId() + ", origTrxNumber=" + this.getOrigTrxNumber() + ", origInvoiceNumber=" + this.getOrigInvoiceNumber() + ")";
    }

    /**
     * Use static method getDefault(long amount, int currency, String invoiceNumber, String serverTrxId, String trxNumber)
     */
    @Deprecated
    public AuthConfirmRequest(long amount, int currency, String token) {
        // With only three arguments the string is treated as the token, so trxNumber stays null.
        this(amount, currency, null, token, null, null, null, null, null);
    }

    /**
     * Use static method getDefault(long amount, int currency, String invoiceNumber, String serverTrxId, String trxNumber)
     */
    @Deprecated
    public AuthConfirmRequest(long amount, int currency, String trxNumber, String token) {
        this(amount, currency, trxNumber, token, null, null, null, null, null);
    }

    /**
     * Use static method getDefault(long amount, int currency, String invoiceNumber, String serverTrxId, String trxNumber)
     */
    @Deprecated
    public AuthConfirmRequest(long amount, int currency, String trxNumber, String token, String debugData1) {
        this(amount, currency, trxNumber, token, debugData1, null, null, null, null);
    }

    /**
     * Use static method getDefault(long amount, int currency, String invoiceNumber, String serverTrxId, String trxNumber)
     */
    @Deprecated
    public AuthConfirmRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, null, null);
    }


    /**
     * Use static method getDefault(long amount, int currency, String invoiceNumber, String serverTrxId, String trxNumber)
     */
    @Deprecated
    public AuthConfirmRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, origTrxNumber, null);
    }

    /**
     * Copies the arguments straight into the fields without validation; the parameter
     * orgInvoiceNumber fills origInvoiceNumber.
     */
    public AuthConfirmRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber, String orgInvoiceNumber) {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.serverTrxId = serverTrxId;
        this.merchantId = merchantId;
        this.origTrxNumber = origTrxNumber;
        this.origInvoiceNumber = orgInvoiceNumber;
    }
}
