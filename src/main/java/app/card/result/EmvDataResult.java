package app.card.result;

/** Answer of an EMV data request: header is the status; icData the TLV list of the tags asked for. */
public class EmvDataResult extends BaseBean {
	public byte[] icData;
	public int icDataLength;
	public byte[] randomData;
	/** From the TLV list (5A, 57, 5F24 as YYMM, 5F34), when the card gave them. */
	public String pan;
	public String track2;
	public String expireDate;
	public String panSerial;
}
