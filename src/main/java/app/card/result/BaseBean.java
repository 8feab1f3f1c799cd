/*
 * Base for result types; isSuccess is true only when header equals NOERROR, so a null header
 * counts as failure.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class BaseBean {
	public PosConstants.ErrorCode header;

	public boolean isSuccess() {
		return header == PosConstants.ErrorCode.NOERROR;
	}
}
