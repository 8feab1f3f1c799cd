package datetime;

/**
 * Date part (year, month, day) of a BCD timestamp.
 */
public class CardInfo2 {
    private short year;
    private byte month;
    private byte day;

    public CardInfo2(int unused) {
    }

    public short getYear() {
        return year;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }
}
