/*
 * Keeps a record's raw bytes and its strings such as number, expiry and tracks. It offers getters
 * only, so values are written straight into the public fields.
 */
package app.emv4;

public class CardRecord {

    public byte[] data;
    public String pan;
    public String expiry;
    public String cardholderName;
    public String serviceCode;
    public String aid;
    public String appLabel;
    public String track1;
    public String track2;

    public CardRecord() {}

    /**
     * Ignores its argument and leaves every field null, like the no-argument constructor.
     */
    public CardRecord(int ignored) {}

    public String getTrack2() {
        return track2;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getTrack1() {
        return track1;
    }

    public String getAid() {
        return aid;
    }

    public byte[] getData() {
        return data;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getPan() {
        return pan;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}
