/*
 * Extends the track holder with card fields and hex-string forms of tracks 2 and 3. These are
 * stored as separate extras beside the inherited tracks array and flags. Both constructors wrap
 * the given Intent through the two-argument parent constructor.
 */
package app.payment;

import android.content.Intent;

public class CardHexData extends TrackData2 {
    /**
     * The lowercase pan key differs from the PAN key used by CardData and IcCardData, so a PAN set
     * through one of those is not returned here. The masked PAN, expiry and service code keys do
     * match CardData's.
     */
    public static final String PAN_KEY = "pan";
    public static final String MASKED_PAN_KEY = "maskedPAN";
    public static final String EXPIRED_DATE_KEY = "expiredDate";
    public static final String SERVICE_CODE_KEY = "serviceCode";
    public static final String TRACK2_HEX_KEY = "track2WithHexString";
    public static final String TRACK3_HEX_KEY = "track3WithHexString";

    public CardHexData(Intent intent) {
        super(intent, 0);
    }

    public String getExpiredDate() {
        return intent.getStringExtra(EXPIRED_DATE_KEY);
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

    /**
     * Returns only the hex-string extra and does not read the inherited tracks array.
     */
    public String getTrack2WithHexString() {
        return intent.getStringExtra(TRACK2_HEX_KEY);
    }

    public String getTrack3WithHexString() {
        return intent.getStringExtra(TRACK3_HEX_KEY);
    }

    public void setExpiredDate(String expiredDate) {
        intent.putExtra(EXPIRED_DATE_KEY, expiredDate);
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

    public void setTrack2WithHexString(String track2) {
        intent.putExtra(TRACK2_HEX_KEY, track2);
    }

    public void setTrack3WithHexString(String track3) {
        intent.putExtra(TRACK3_HEX_KEY, track3);
    }

    public CardHexData(Intent intent, int flag) {
        super(intent, 0);
    }
}
