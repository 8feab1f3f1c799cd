package app.card.result;

import app.message2.MessageReader;
import app.qrcode.PosConstants;

/**
 * The answer to a read-card command: the status, the card kind and the card fields, which the
 * reader sends as tagged entries (TlvMap) under the CardReadField codes.
 */
public class CardReadResult extends TlvMap {
	public enum CardReadField {
		CARD_TYPE((byte) 0x01), PAN((byte) 0x02), TRACK2((byte) 0x03), TRACK3((byte) 0x04), EXPIRY((byte) 0x05),
		SERVICE_CODE((byte) 0x06), PAN_SEQ((byte) 0x07), IC_DATA((byte) 0x08), KSN((byte) 0x09), PIN_BLOCK((byte) 0x0A),
		HOLDER((byte) 0x0B);

		public byte code;

		CardReadField(byte code) {
			this.code = code;
		}
	}

	public PosConstants.ErrorCode errorCode;
	public PosConstants.CardReadType cardType;
	public String pan;
	public String track2;
	public String track3;
	public String expiry;
	public String serviceCode;
	public String panSeq;
	public String icData;
	public String ksn;
	public String holder;

	public boolean isSuccess() {
		return errorCode == PosConstants.ErrorCode.NOERROR;
	}

	/** Fills the result from an answer frame: status, then the tagged entries. */
	public void load(MessageReader reader) {
		errorCode = reader.readStatus();
		header = errorCode;
		if (errorCode != PosConstants.ErrorCode.NOERROR) return;
		parse(reader);
		int type = getInt(CardReadField.CARD_TYPE.code);
		for (PosConstants.CardReadType t : PosConstants.CardReadType.values()) {
			if (t.code == type) cardType = t;
		}
		pan = getStringFor(CardReadField.PAN);
		track2 = getHexFor(CardReadField.TRACK2);
		track3 = getHexFor(CardReadField.TRACK3);
		expiry = getStringFor(CardReadField.EXPIRY);
		serviceCode = getStringFor(CardReadField.SERVICE_CODE);
		panSeq = getStringFor(CardReadField.PAN_SEQ);
		icData = getHexFor(CardReadField.IC_DATA);
		ksn = getHexFor(CardReadField.KSN);
		holder = getStringFor(CardReadField.HOLDER);
	}
}
