package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * [0] Amount in cents. Long. M.
 * [4] Currency Numeric ISO 4217. Integer. M.
 * [6] Host date/time. String. M.
 * [8] Type of read. Integer. M.
 * [10] Primary Account Number. String. M.
 * [26] Transaction number. String. O.
 * [27] External device ID. String. M.
 * [28] Merchant ID - distributed path. String. M.
 * [16] Token Original Authorisation/Payment Response. String. O.
 * [13] Authorisation Number - from host. String. O.
 * [14] Reference Number - Generated on the external device. String. O.
 * [21] External Device Date Time. String. O.
 * [90] Print Data. Base64 String. O.
 * [2000] Debug data 1. Base64 String. O.
 * [23] Server Transaction ID - distributed path. String. O.
 * [31] Acquiring Bank. String. O.
 * [30] Invoice Number. String. O.
 */
@Getter
@Setter
@ToString
public class AuthorisationResponse extends Response {

    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private long amount;
    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private int currency;
    @ASAPField(
        fieldCode = ASAPFieldConstants.HOST_DATE_TIME_CODE,
        format = Format.STR
    )
    private String hostDateTime;
    @ASAPField(fieldCode = ASAPFieldConstants.READ_TYPE_CODE, format = Format.INT)
    private int readType;
    @ASAPField(
        fieldCode = ASAPFieldConstants.PAN_CODE,
        format = Format.STR
    )
    private String pan;
    @ASAPField(
        fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String uniqTrxNumber;
    @ASAPField(
        fieldCode = ASAPFieldConstants.EXT_DEVICE_ID_CODE,
        format = Format.STR
    )
    private String extDeviceId;
    @ASAPField(
        fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE,
        format = Format.STR
    )
    private String merchantId;
    @ASAPField(
        fieldCode = ASAPFieldConstants.TOKEN,
        format = Format.STR,
        isMandatory = false
    )
    private String token;
    @ASAPField(
        fieldCode = ASAPFieldConstants.AUTH_CODE_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String authCode;
    @ASAPField(
        fieldCode = ASAPFieldConstants.REF_NUMBER_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String refNumber;
    @ASAPField(
        fieldCode = ASAPFieldConstants.EXT_DEVICE_DATE_TIME_CODE,
        format = Format.STR,
        isMandatory = false
    )
    private String extDeviceDateTime;
    @ASAPField(
        fieldCode = ASAPFieldConstants.PRINT_DATA_CODE,
        format = Format.B64,
        isMandatory = false
    )
    private String printData;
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
        fieldCode = ASAPFieldConstants.ACQUIRING_BANK,
        format = Format.STR,
        isMandatory = false
    )
    private String acquiringBank;
    @ASAPField(
        fieldCode = 30,
        format = Format.STR,
        isMandatory = false
    )
    private String invoiceNumber;
    
    /**
     * Passes 15 to Response, as the request-based constructor does.
     */
    public AuthorisationResponse() {
        super(15);
    }
    
    /**
     * Builds a reply that echoes the request's amount, currency, token and transaction number. A
     * null request returns early, leaving amount, currency and readType at 0 and every string
     * null.
     */
    public AuthorisationResponse(AuthorisationRequest request) {
        super(15);
        if (request == null) {
            return;
        }
        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        // The request's trxNumber is stored as uniqTrxNumber, field 26. hostDateTime, readType,
        // pan, extDeviceId and merchantId have no isMandatory = false, yet none is copied. They
        // stay null or 0 until set.
        this.uniqTrxNumber = request.getTrxNumber();
    }
}
