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
		ORDER_NO((byte) 0x0F), TERMINAL_ID((byte) 0x10), FALLBACK((byte) 0x11), SEPARATOR((byte) 0x12),
		MAC((byte) 0x13), RANDOM((byte) 0x14), SEQUENCE((byte) 0x15), CARD_DATA((byte) 0x16), IC_FLAG((byte) 0x17),
		RAW_LENGTH((byte) 0x18), ATC((byte) 0x19), PIN_FLAG((byte) 0x1A), REMARK((byte) 0x1B);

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
	/** Lengths of the track texts (0 when absent). */
	public int track2Length;
	public int track3Length;
	/** The reader's random for this read, as hex (the tail of a PIN block made for it). */
	public String random;
	/** The encrypted read of an M60M reader: its sequence, the card data (hex), IC flag, length of the raw data, ATC (hex), whether a PIN was taken, and its remark. */
	public String sequence;
	public String cardData;
	public int icFlag;
	public int rawLength;
	public String atc;
	public boolean pinFlag;
	public String remark;

	/** True when the reader sent any card field (PAN, track or chip data). */
	public boolean hasCardData() {
		return pan != null || track2 != null || icData != null;
	}

	/** True when a card was read (swiped, inserted or tapped); a cancel, timeout or check error answered with status 0 is not. */
	public boolean isSuccess() {
		return errorCode == PosConstants.ErrorCode.NOERROR && cardType >= 1 && cardType <= 3;
	}

	public String getErrorMessage() {
		if (errorCode == null) return "";
		PosConstants.CardReadType type = ErrorInfo.toError((byte) cardType);
		if (errorCode == PosConstants.ErrorCode.NOERROR && type != null) return type.getDescription();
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
		track2Length = track2 == null ? 0 : track2.length();
		track3Length = track3 == null ? 0 : track3.length();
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
		random = getHexFor(CardReadField.RANDOM);
		sequence = getStringFor(CardReadField.SEQUENCE);
		cardData = getHexFor(CardReadField.CARD_DATA);
		icFlag = getIntFor(CardReadField.IC_FLAG);
		rawLength = getIntFor(CardReadField.RAW_LENGTH);
		atc = getHexFor(CardReadField.ATC);
		pinFlag = isFlagSet(CardReadField.PIN_FLAG);
		remark = getStringFor(CardReadField.REMARK);
	}
}
