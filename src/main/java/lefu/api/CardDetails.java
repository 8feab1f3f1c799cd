package lefu.api;

/**
 * Track 2, expiry date (YYMM) and PAN sequence number of the card startPboc read.
 */
public class CardDetails {
    public int type;
    public String track2;
    public String expireDate;
    public String panSerial;

    public CardDetails(int type) {
        this.type = type;
    }
}
