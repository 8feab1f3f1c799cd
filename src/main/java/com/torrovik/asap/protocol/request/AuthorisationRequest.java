/*
 * Builds an AUTHORISATION request carrying amount, currency and optional token, transaction
 * number, debug data and merchant id. Each field is tagged with an ASAP field code and format. The
 * six-argument constructor is the one that assigns every field, and getDefault and the deprecated
 * overloads reach it with null for what they omit.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

/*
        AUTHORISATION - AUTHORIZE AMOUNT
    PARAM:    0 - TOTAL AMOUNT
            4 - CURRENCY CODE
            16 - TOKEN
*/
public class AuthorisationRequest extends Request {

    /**
     * Initialized to AUTHORISATION ahead of every constructor body; setOperationCode is the only
     * way to change it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
    private int operationCode = ASAPOperationCodes.AUTHORISATION;
    /**
     * Boxed Long, so a request made with the no-arg constructor has no amount until setAmount is
     * called.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private Long amount;
    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private Integer currency;
    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;
    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String trxNumber;
    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;
    /**
     * This request has no server or original transaction fields, unlike the cancel and confirm
     * requests.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
    private String merchantId;

    public AuthorisationRequest() {
    }

    /**
     * Fills amount, currency and trxNumber and leaves token, debugData1 and merchantId null;
     * getDefault(2500, 1, "T1") gives trxNumber "T1" with no token.
     */
    public static AuthorisationRequest getDefault(long amount, int currency, String trxNumber){
        return new AuthorisationRequest(amount, currency, null, trxNumber, null, null);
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

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    @Override
    public String toString() {
        return "AuthorisationRequest(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operationCode=" + this.getOperationCode() + ", token=" + this.getToken() + ", trxNumber=" + this.getTrxNumber() + ", debugData1=" + this.getDebugData1() + ", merchantId=" + this.getMerchantId() + ")";
    }

    /**
     * Use static method getDefault(long amount, int currency, String trxNumber)
     */
    @Deprecated
    public AuthorisationRequest(long amount, int currency, String token) {
        // Delegates with the string as token, leaving trxNumber, debugData1 and merchantId null.
        this(amount, currency, token, null, null, null);
        this.amount = amount;
        this.currency = currency;
        this.token = token;
    }

    /**
     * Use static method getDefault(long amount, int currency, String trxNumber)
     */
    @Deprecated
    public AuthorisationRequest(long amount, int currency, String token, String trxNumber, String debugData1) {
        this(amount, currency, token, trxNumber, debugData1, null);
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }

    /**
     * Token comes before trxNumber in this parameter list, the reverse of the cancel and confirm
     * constructors.
     */
    public AuthorisationRequest(long amount, int currency, String token, String trxNumber, String debugData1, String merchantId) {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }
}
