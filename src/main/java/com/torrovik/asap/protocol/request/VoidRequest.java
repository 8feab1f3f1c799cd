package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;

/**
 * [0] Amount in cents. Long. M.
 * [4] Currency Numeric ISO 4217. Integer. M.
 * [25] Operation code (4). Integer. M.
 * [26] Transaction number. String. O.
 * [16] Token Original Authorisation/Payment Response. String. O.
 * [2000] Debug data 1. Base64 String. O.
 * [23] Server Transaction ID - distributed path. String. O.
 * [28] Merchant ID - distributed path. String. O.
 * [29] Original Transaction Number. String. O.
 * [30] Original Invoice Number. String. O.
 */
@Getter
@Setter
public class VoidRequest extends Request {

    /**
     * Amount in cents, so 12.50 is sent as 1250. The field is a boxed Long, so an instance built
     * by the no-argument constructor holds null here until it is set.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private Long amount;
    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private Integer currency;
    /**
     * The initializer sets this to 4 and no constructor assigns it. Every instance starts with 4
     * unless the setter changes it.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
    private int operationCode = ASAPOperationCodes.VOID;
    @ASAPField(
        fieldCode = ASAPFieldConstants.TOKEN,
        format = Format.STR,
        isMandatory = false
    )
    private String token;
    @ASAPField(
        fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String trxNumber;
    @ASAPField(
        fieldCode = ASAPFieldConstants.DEBUG_DATA_1,
        format = Format.B64,
        isMandatory = false
    )
    private String debugData1;
    @ASAPField(
        fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String serverTrxId;
    @ASAPField(
        fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String merchantId;
    @ASAPField(
        fieldCode = ASAPFieldConstants.UNIQ_ORIG_TRX_NUM_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String origTrxNumber;
    @ASAPField(
        fieldCode = ASAPFieldConstants.ORIG_INVOICE_NUMBER,
        format = Format.STR,
        isMandatory = false
    )
    private String origInvoiceNumber;
    
    /**
     * The parameter order differs from the full constructor. origInvoiceNumber comes before
     * trxNumber here, but trxNumber is passed in the third slot and origInvoiceNumber in the last.
     * Token, debug data, server ID, merchant ID and original transaction number are left null.
     */
    public static VoidRequest getDefault(
        long amount, 
        int currency, 
        String origInvoiceNumber,
        String trxNumber
        ) {
        return new VoidRequest(
            amount,
            currency,
            trxNumber,
            null,
            null,
            null,
            null,
            null,
            origInvoiceNumber
        );
    }
    
    /**
     * Leaves amount and currency null; only operationCode has a value.
     */
    public VoidRequest() {
    }
    
    /**
     * @deprecated This constructor is deprecated. Use {@link #VoidRequest(long, int, String, String, String, String, String, String, String)}
     */
    @Deprecated
    public VoidRequest(
        long amount, 
        int currency, 
        String token
    ) {
        // The third argument here is the token, not the transaction number as in the other
        // overloads. It moves to the fourth slot and trxNumber stays null.
        this(amount, currency, null, token, null, null, null, null, null);
    }
    
    /**
     * @deprecated This constructor is deprecated. Use {@link #VoidRequest(long, int, String, String, String, String, String, String, String)}
     * @param amount Transaction amount
     * @param currency Transaction currency
     * @param trxNumber Transaction number
     * @param token Token
     */
    @Deprecated
    public VoidRequest(
        long amount, 
        int currency, 
        String trxNumber, 
        String token
    ) {
        // Each deprecated overload forwards to the full constructor and passes null for every
        // field it does not take.
        this(amount, currency, trxNumber, token, null, null, null, null, null);
    }
    
    /**
     * @deprecated This constructor is deprecated. Use {@link #VoidRequest(long, int, String, String, String, String, String, String, String)}
     * @param amount Transaction amount
     * @param currency Transaction currency
     * @param trxNumber Transaction number
     * @param token Token
     * @param debugData1 Debug data 1
     */
    @Deprecated
    public VoidRequest(
        long amount, 
        int currency, 
        String trxNumber, 
        String token, 
        String debugData1
    ) {
        this(amount, currency, trxNumber, token, debugData1, null, null, null, null);
    }
    
    /**
     * @deprecated This constructor is deprecated. Use {@link #VoidRequest(long, int, String, String, String, String, String, String, String)}
     * @param amount Transaction amount
     * @param currency Transaction currency
     * @param trxNumber Transaction number
     * @param token Token
     * @param debugData1 Debug data 1
     * @param serverTrxId Server Transaction ID
     * @param merchantId Merchant ID
     */
    @Deprecated
    public VoidRequest(
        long amount, 
        int currency, 
        String trxNumber, 
        String token, 
        String debugData1, 
        String serverTrxId, 
        String merchantId
    ) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, null, null);
    }
    
    /**
     * @deprecated This constructor is deprecated. Use {@link #VoidRequest(long, int, String, String, String, String, String, String, String)}
     * @param amount Transaction amount
     * @param currency Transaction currency
     * @param trxNumber Transaction number
     * @param token Token
     * @param debugData1 Debug data 1
     * @param serverTrxId Server Transaction ID
     * @param merchantId Merchant ID
     * @param origTrxNumber Original Transaction Number
     */
    @Deprecated
    public VoidRequest(
        long amount, 
        int currency, 
        String trxNumber, 
        String token, 
        String debugData1, 
        String serverTrxId, 
        String merchantId,
        String origTrxNumber
    ) {
        this(
            amount,
            currency,
            trxNumber,
            token,
            debugData1,
            serverTrxId,
            merchantId,
            origTrxNumber,
            null
        );
    }
    
    /**
     * @param amount Transaction amount
     * @param currency Transaction currency
     * @param trxNumber Transaction number
     * @param token Token
     * @param debugData1 Debug data 1
     * @param serverTrxId Server Transaction ID
     * @param merchantId Merchant ID
     * @param origTrxNumber Original Transaction Number
     * @param origInvoiceNumber Original Invoice Number
     */
    public VoidRequest(
        long amount, 
        int currency, 
        String trxNumber, 
        String token,
        String debugData1, 
        String serverTrxId, 
        String merchantId, 
        String origTrxNumber,
        String origInvoiceNumber
    ) {
        // The primitive amount and currency are boxed into the Long and Integer fields. Instances
        // built through this constructor never hold null for them.
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.serverTrxId = serverTrxId;
        this.merchantId = merchantId;
        this.origTrxNumber = origTrxNumber;
        this.origInvoiceNumber = origInvoiceNumber;
    }
    
    @Override
    public String toString() {
        // This is written by hand rather than generated by Lombok. A field added to the class must
        // also be added here, or it will not appear in the output.
        return "VoidRequest(amount=" + getAmount() + ", currency=" + getCurrency() + ", operationCode="
                + getOperationCode() + ", trxNumber=" + getTrxNumber() + ", token=" + getToken() + ", debugData1="
                + getDebugData1() + ", serverTrxId=" + getServerTrxId() + ", merchantId=" + getMerchantId()
                + ", origTrxNumber=" + getOrigTrxNumber() + ", origInvoiceNumber=" + getOrigInvoiceNumber() + ")";
    }
    
}
