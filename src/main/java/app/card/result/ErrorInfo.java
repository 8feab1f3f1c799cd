/*
 * Error result holding a raw code, its mapped read type, and raw and extra byte arrays. The static
 * toError turns the one-byte code into a CardReadType and does not set any field itself.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class ErrorInfo extends BaseBean {
	public byte code;
	public PosConstants.CardReadType type;

	/**
	 * Only 0x00–0x06, 0x0A and 0x0C map to a type; any other code, such as 0x07 or 0x0B, leaves
	 * the switch and returns null, so callers must handle null.
	 */
	public static PosConstants.CardReadType toError(byte code) {
		switch (code) {
			case 0x00:
				return PosConstants.CardReadType.USERCACEL;
			case 0x01:
				return PosConstants.CardReadType.MAGCARD;
			case 0x02:
				return PosConstants.CardReadType.ICCARD;
			case 0x03:
				return PosConstants.CardReadType.RFID;
			case 0x04:
				return PosConstants.CardReadType.FORCEIC;
			case 0x05:
				return PosConstants.CardReadType.TIMEOVER;
			case 0x06:
				return PosConstants.CardReadType.CHECKERR;
			case 0x0A:
				return PosConstants.CardReadType.LRC_ERR;
			case 0x0C:
				return PosConstants.CardReadType.PARITY_ERR;
		}
		return null;
	}

	public byte[] raw;
	public byte[] extra;
}
