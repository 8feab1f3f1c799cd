package app.card.result;

import app.message2.MessageReader;
import app.qrcode.PosConstants;

/**
 * The answer to a read-card command: the status, then the card fields, which the reader sends as
 * tagged entries (TlvMap) under the CardReadField codes. cardType is the reader's card code
 * (PosConstants.CardReadType: 0 none/cancelled, 1 magnetic stripe, 2 contact IC, 3 contactless
 * ...). Text fields hold the hex or text the reader sent; mac and macSuffix are filled later by
 * the caller from its MAC request.
 */
public class CardReadResult extends TlvMap {
	public enum CardReadField {
		CARD_TYPE((byte) 0x01), PAN((byte) 0x02), TRACK2((byte) 0x03), TRACK3((byte) 0x04), EXPIRY((byte) 0x05),
		SERVICE_CODE((byte) 0x06), PAN_SEQ((byte) 0x07), IC_DATA((byte) 0x08), KSN((byte) 0x09), PIN_DATA((byte) 0x0A),
		HOLDER((byte) 0x0B), TRACK_DATA((byte) 0x0C), PAN_DATA((byte) 0x0D), IC_DATA_EXT((byte) 0x0E),
		ORDER_NO((byte) 0x0F), TERMINAL_ID((byte) 0x10), FALLBACK((byte) 0x11), SEPARATOR((byte) 0x12);

		public byte code;

		CardReadField(byte code) {
			this.code = code;
		}
	}

	public PosConstants.ErrorCode errorCode;
	public int cardType;
	public String pan;
	public String track2;
	public String track3;
	public String expiry;
	public String serviceCode;
	public String panSeq;
	public String icData;
	public String icDataExt;
	public String ksn;
	public String pinData;
	public String holder;
	public String trackData;
	public String panData;
	public String orderNo;
	public String terminalId;
	public int fallback;
	public String separator;
	public String mac;
	public String macSuffix;

	public boolean isSuccess() {
		return errorCode == PosConstants.ErrorCode.NOERROR;
	}

	public String getErrorMessage() {
		if (errorCode == null) return "";
		if (errorCode == PosConstants.ErrorCode.NOERROR && cardType == 0) return PosConstants.CardReadType.USERCACEL.getDescription();
		return errorCode.getMessage();
	}

	/** Fills the result from an answer frame: status, then the tagged entries. */
	public void load(MessageReader reader) {
		errorCode = reader.readStatus();
		header = errorCode;
		if (errorCode != PosConstants.ErrorCode.NOERROR) return;
		parse(reader);
		cardType = getIntFor(CardReadField.CARD_TYPE);
		pan = getStringFor(CardReadField.PAN);
		track2 = getHexFor(CardReadField.TRACK2);
		track3 = getHexFor(CardReadField.TRACK3);
		expiry = getStringFor(CardReadField.EXPIRY);
		serviceCode = getStringFor(CardReadField.SERVICE_CODE);
		panSeq = getStringFor(CardReadField.PAN_SEQ);
		icData = getHexFor(CardReadField.IC_DATA);
		icDataExt = getHexFor(CardReadField.IC_DATA_EXT);
		ksn = getHexFor(CardReadField.KSN);
		pinData = getHexFor(CardReadField.PIN_DATA);
		holder = getStringFor(CardReadField.HOLDER);
		trackData = getHexFor(CardReadField.TRACK_DATA);
		panData = getHexFor(CardReadField.PAN_DATA);
		orderNo = getStringFor(CardReadField.ORDER_NO);
		terminalId = getStringFor(CardReadField.TERMINAL_ID);
		fallback = getIntFor(CardReadField.FALLBACK);
		separator = getStringFor(CardReadField.SEPARATOR);
	}
}
