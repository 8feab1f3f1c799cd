/*
 * Builds a CARDDATA request with amount, currency and optional transaction number, debug data and
 * merchant id, each field tagged with an ASAP code and format. Unlike the other requests it has no
 * token field, and none of its constructors is deprecated. All of its constructors, and
 * getDefault, end in the five-argument one, with null for the omitted strings.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

public class CardDataRequest extends Request {

    /**
     * Starts as CARDDATA for every instance because the initializer runs before any constructor.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
    private int operationCode = ASAPOperationCodes.CARDDATA;
    /**
     * Amount and currency are boxed, so the no-arg constructor leaves both null.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private Long amount;
    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private Integer currency;
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String trxNumber;
    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;
    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
    private String merchantId;

    /**
     * Only operationCode is set; the setters fill the rest.
     */
    public CardDataRequest() {
    }

    /**
     * Same as the five-argument constructor with null debugData1 and merchantId; getDefault(900,
     * 1, "T2") keeps trxNumber "T2".
     */
    public static CardDataRequest getDefault(long amount, int currency, String trxNumber){
        return new CardDataRequest(amount, currency, trxNumber, null, null);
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

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    @Override
    public String toString() {
        return "CardDataRequest(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operationCode=" + this.getOperationCode() + ", trxNumber=" + this.getTrxNumber() + ", debugData1=" + this.getDebugData1() + ", merchantId=" + this.getMerchantId() + ")";
    }

    /**
     * Delegates with all optional strings null, so only amount and currency are meaningful.
     */
    public CardDataRequest(long amount, int currency) {
        this(amount, currency, null, null, null);
        this.amount = amount;
        this.currency = currency;
    }


    public CardDataRequest(long amount, int currency, String trxNumber, String debugData1) {
        this(amount, currency, trxNumber, debugData1, null);
        this.amount = amount;
        this.currency = currency;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }


    /**
     * Stores each argument as given, with no validation; null strings stay null.
     */
    public CardDataRequest(long amount, int currency, String trxNumber, String debugData1, String merchantId) {
        this.amount = amount;
        this.currency = currency;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }
}
