package app.card.result;

/** Answer of an EMV data request: header is the status; icData the TLV list of the tags asked for. */
public class EmvDataResult extends BaseBean {
	public byte[] icData;
	public int icDataLength;
	public byte[] randomData;
}
