/*
 * Builds a BALANCE request, which carries a currency but no amount, plus optional token,
 * transaction number, debug data and merchant id. Each field's @ASAPField supplies its code and
 * format. The five-argument constructor sets every field, and getDefault and the deprecated
 * overloads pass null into it for the parts they lack.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

public class BalanceRequest extends Request {
    /**
     * The initializer fixes the code to BALANCE for every instance until setOperationCode changes
     * it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
    private int operationCode = ASAPOperationCodes.BALANCE;
    /**
     * Boxed, so it is null after the no-arg constructor; the int constructor parameter autoboxes
     * into it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private Integer currency;
    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String trxNumber;
    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;
    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
    private String merchantId;

    /**
     * Leaves currency and all optional strings null.
     */
    public BalanceRequest() {
    }

    /**
     * Only currency and trxNumber are set; getDefault(1, "T5") gives trxNumber "T5" and null
     * token, debugData1 and merchantId.
     */
    public static BalanceRequest getDefault(int currency, String trxNumber){
        return new BalanceRequest(currency, null, trxNumber, null, null);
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

    public String getToken() {
        return this.token;
    }

    public String getTrxNumber() {
        return this.trxNumber;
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

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    @Override
    public String toString() {
        return "BalanceRequest(currency=" + this.getCurrency() + ", token=" + this.getToken() + ", operationCode=" + this.getOperationCode() + ", trxNumber=" + this.getTrxNumber() + ", debugData1=" + this.getDebugData1() + ", merchantId=" + this.getMerchantId() + ")";
    }

    /**
     * Use static method getDefault(int currency, String trxNumber)
     */
    @Deprecated
    public BalanceRequest(int currency, String token) {
        // The single string is stored as the token, with no transaction number.
        this(currency, token, null, null, null);
    }


    /**
     * Use static method getDefault(int currency, String trxNumber)
     */
    @Deprecated
    public BalanceRequest(int currency, String token, String trxNumber, String debugData1) {
        this(currency, token, trxNumber, debugData1, null);
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }


    /**
     * The parameter is named debugData but lands in debugData1; no argument is checked.
     */
    public BalanceRequest(int currency, String token, String trxNumber, String debugData, String merchantId) {
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData;
        this.merchantId = merchantId;
    }
}
