package app.card.result;

/** Answer of an IC card data request: header is the status; the fields as raw (BCD) bytes. */
public class CardDataResult extends BaseBean {
	public byte[] cardSn;
	public byte[] account;
	public byte[] validity;
	public byte[] track2;
	/** The reader's random for this read (empty when it sends none). */
	public byte[] random;
}
