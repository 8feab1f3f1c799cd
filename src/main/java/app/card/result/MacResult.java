package app.card.result;

/**
 * Answer of a MAC request: header is the status, mac the 8 MAC bytes and macSuffix the 8 bytes
 * the reader sends after them (its random).
 */
public class MacResult extends BaseBean {
	public byte[] mac;
	public byte[] macSuffix;
}
