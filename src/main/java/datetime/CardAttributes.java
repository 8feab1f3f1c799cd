package datetime;

/**
 * Time part (hour, minute, second) of a BCD timestamp.
 */
public class CardAttributes {
    private byte hour;
    private byte minute;
    private byte second;

    public CardAttributes(int unused) {
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getSecond() {
        return second;
    }

    public void setSecond(byte second) {
        this.second = second;
    }
}
