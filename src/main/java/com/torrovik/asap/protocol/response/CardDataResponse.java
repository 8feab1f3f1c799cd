/*
 * Holds the card-data reply as fields tagged with @ASAPField, each giving a field code, a Format
 * and, on some fields, isMandatory = false. An instance is built either empty or from a
 * CardDataRequest, which supplies the amount, currency and transaction number. The read type, PAN,
 * PAN hash and debug data are set afterwards through setters. Both constructors pass 30 to the
 * Response constructor, so the base state is the same on either route.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.CardDataRequest;

public class CardDataResponse extends Response {
    /**
     * Amount, currency, read type, PAN and PAN hash leave out isMandatory, so they take the
     * annotation's default rather than the explicit false on the last two fields. Because amount
     * is a primitive, an unset amount reads as 0 and cannot be told apart from a real zero.
     */
    @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
    private int currency;

    @ASAPField(fieldCode = ASAPFieldConstants.READ_TYPE_CODE, format = Format.INT)
    private int readType;

    @ASAPField(fieldCode = ASAPFieldConstants.PAN_CODE, format = Format.STR)
    private String pan;

    @ASAPField(fieldCode = ASAPFieldConstants.PAN_HASH_CODE, format = Format.STR)
    private String panHash;

    @ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
    private String debugData1;

    public CardDataResponse() {
        super(30);
    }

    /**
     * A null request returns right after super(30), so amount and currency stay 0 and every String
     * stays null, the same as the no-argument form. Otherwise the request's transaction number is
     * stored in uniqTrxNumber.
     */
    public CardDataResponse(CardDataRequest request) {
        super(30);
        if (request == null) {
            return;
        }

        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.uniqTrxNumber = request.getTrxNumber();
    }

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public int getReadType() {
        return readType;
    }

    public String getPan() {
        return pan;
    }

    public String getPanHash() {
        return panHash;
    }

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getDebugData1() {
        return debugData1;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanHash(String panHash) {
        this.panHash = panHash;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    /**
     * Reads every value through its getter, in declaration order, and prints unset strings as
     * null, e.g. CardDataResponse(amount=0, currency=0, readType=0, pan=null, ...).
     */
    @Override
    public String toString() {
        return "CardDataResponse(" +
                "amount=" + getAmount() + ", " +
                "currency=" + getCurrency() + ", " +
                "readType=" + getReadType() + ", " +
                "pan=" + getPan() + ", " +
                "panHash=" + getPanHash() + ", " +
                "uniqTrxNumber=" + getUniqTrxNumber() + ", " +
                "debugData1=" + getDebugData1() +
                ')';
    }
}
