package app.card.result;

/**
 * Answer of a magnetic-stripe read: header is the status; the track data as the reader gives it
 * (plain or masked), the service code and the reader's random.
 */
public class CardReadResult2 extends BaseBean {
	public String account;
	public String validity;
	public byte[] serviceCode;
	public String track2;
	public String track3;
	public int track2Length;
	public int track3Length;
	public byte[] randomData;
}
