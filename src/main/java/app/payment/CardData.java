/*
 * Holds data read from a magnetic-stripe or chip card as String extras on a wrapped Intent, one
 * key per field. Callers pass an Intent in and then fill it through the setters or read it through
 * the getters. Nothing is validated or derived, so each getter returns exactly what was last put
 * under its key, or null if nothing was.
 */
package app.payment;

import android.content.Intent;

/**
 * 磁条卡或者IC卡信息
 */
public class CardData extends IntentWrapper {
    public static final String PAN_KEY = "PAN";
    /**
     * The expiry accessors use this key, so the field is named expiredDate inside the Intent even
     * though the methods say expiry.
     */
    public static final String EXPIRED_DATE_KEY = "expiredDate";
    public static final String SERVICE_CODE_KEY = "serviceCode";
    public static final String TRACK2_KEY = "track2";
    public static final String TRACK2_EX_KEY = "track2Ex";
    public static final String MASKED_PAN_KEY = "maskedPAN";
    public static final String CARD_SEQUENCE_NUMBER_KEY = "cardSequenceNumber";
    /**
     * Chip data is stored under ic_data here, while AuthResult and IcCardData use icData, so these
     * classes do not see each other's chip data on a shared Intent.
     */
    public static final String IC_DATA_KEY = "ic_data";

    public CardData(Intent intent) {
        super(intent);
    }

    public String getCardSequenceNumber() {
        return intent.getStringExtra(CARD_SEQUENCE_NUMBER_KEY);
    }

    public String getExpiryDate() {
        return intent.getStringExtra(EXPIRED_DATE_KEY);
    }

    public String getIcData() {
        return intent.getStringExtra(IC_DATA_KEY);
    }

    public String getMaskedPan() {
        return intent.getStringExtra(MASKED_PAN_KEY);
    }

    public String getPan() {
        return intent.getStringExtra(PAN_KEY);
    }

    public String getServiceCode() {
        return intent.getStringExtra(SERVICE_CODE_KEY);
    }

    public String getTrack2() {
        return intent.getStringExtra(TRACK2_KEY);
    }

    public String getTrack2Ex() {
        return intent.getStringExtra(TRACK2_EX_KEY);
    }

    public void setCardSequenceNumber(String sequenceNumber) {
        intent.putExtra(CARD_SEQUENCE_NUMBER_KEY, sequenceNumber);
    }

    public void setExpiryDate(String expiryDate) {
        intent.putExtra(EXPIRED_DATE_KEY, expiryDate);
    }

    public void setIcData(String icData) {
        intent.putExtra(IC_DATA_KEY, icData);
    }

    public void setMaskedPan(String maskedPan) {
        intent.putExtra(MASKED_PAN_KEY, maskedPan);
    }

    public void setPan(String pan) {
        intent.putExtra(PAN_KEY, pan);
    }

    public void setServiceCode(String serviceCode) {
        intent.putExtra(SERVICE_CODE_KEY, serviceCode);
    }

    public void setTrack2(String track2) {
        intent.putExtra(TRACK2_KEY, track2);
    }

    public void setTrack2Ex(String track2Ex) {
        intent.putExtra(TRACK2_EX_KEY, track2Ex);
    }

    public CardData(Intent intent, int flag) {
        super(intent);
    }
}
