/*
 * Result carrying header2 and body arrays, an int length and a wait result.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class ApduInfo extends BaseBean {
	public byte[] header2;
	public int length;
	public byte[] body;
	public PosConstants.WaitResult value;
}
