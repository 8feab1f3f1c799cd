/*
 * Result pairing a status byte with a payload array and header.
 */
package app.card.result;

public class StatusPayload extends BaseBean {
	public byte status;
	public byte[] payload;
}
