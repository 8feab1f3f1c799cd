/*
 * Plain entry of scan result, text and count; it does not extend BaseBean, so it has no header or
 * isSuccess.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class ResultEntry {
	public PosConstants.ScanResult type;
	public String text;
	public int count;
}
