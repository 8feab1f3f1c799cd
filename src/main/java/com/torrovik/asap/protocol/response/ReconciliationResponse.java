/*
 * Models the reconciliation reply with seven annotated String fields, each marked isMandatory =
 * false and none numeric. Building it from a ReconciliationRequest copies the token and
 * transaction number. The device date-time, device and merchant ids, and print and debug data come
 * in through setters. Both constructors pass 59 to the Response constructor.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.ReconciliationRequest;

public class ReconciliationResponse extends Response {
    /**
     * Since every field is a String, an unset value reads as null rather than 0, so a missing
     * field can be told apart from an empty one.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_DATE_TIME_CODE, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_ID_CODE, format = Format.STR, isMandatory = false)
    private String extDeviceId;

    @ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
    private String merchantId;

    /**
     * printData and debugData1 are the Format.B64 fields, held as Strings, and the setters store
     * whatever string they are given.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;

    public ReconciliationResponse() {
        super(59);
    }

    /**
     * A null request returns right after super(59), so token and uniqTrxNumber stay null, the same
     * as the no-argument constructor. Otherwise the request's getTrxNumber result becomes
     * uniqTrxNumber.
     */
    public ReconciliationResponse(ReconciliationRequest request) {
        super(59);
        if (request == null) {
            return;
        }

        this.token = request.getToken();
        this.uniqTrxNumber = request.getTrxNumber();
    }

    public String getToken() {
        return token;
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

    public void setToken(String token) {
        this.token = token;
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

    /**
     * Starts with uniqTrxNumber and puts token near the end, so the order differs from
     * declaration. Every unset field prints as null.
     */
    @Override
    public String toString() {
        return "ReconciliationResponse(" +
                "uniqTrxNumber=" + getUniqTrxNumber() + ", " +
                "extDeviceId=" + getExtDeviceId() + ", " +
                "merchantId=" + getMerchantId() + ", " +
                "extDeviceDateTime=" + getExtDeviceDateTime() + ", " +
                "printData=" + getPrintData() + ", " +
                "token=" + getToken() + ", " +
                "debugData1=" + getDebugData1() +
                ')';
    }
}
