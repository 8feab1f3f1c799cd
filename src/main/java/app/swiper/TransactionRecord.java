package app.swiper;

/**
 * What SwiperController.buildRecord hands on about the connected reader: an amount text, the
 * two terminal texts and the reader's number.
 */
public class TransactionRecord {
    public final int kind;
    public String amount;
    public String first;
    public String second;
    public String pan;

    public TransactionRecord(int kind) {
        this.kind = kind;
    }
}
