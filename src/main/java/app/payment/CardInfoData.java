/*
 * Reads and writes a card type and serial bytes as extras on the wrapped Intent, so the values
 * travel with that Intent.
 */
package app.payment;

import android.content.Intent;

public class CardInfoData extends IntentWrapper {
	public static final String CARD_TYPE = "cardType";
	public static final String M_SERIAL_NO = "mserialno";

	public CardInfoData(Intent intent) {
		super(intent);
	}

	/**
	 * Returns -1 when no int extra is stored under cardType.
	 */
	public int getCardType() {
		return this.intent.getIntExtra(CARD_TYPE, -1);
	}

	/**
	 * Returns null when no byte array is stored under mserialno.
	 */
	public byte[] getMSerialNo() {
		return this.intent.getByteArrayExtra(M_SERIAL_NO);
	}

	public void setCardType(int cardType) {
		this.intent.putExtra(CARD_TYPE, cardType);

	}

	public void setMSerialNo(byte[] serialNo) {
		this.intent.putExtra(M_SERIAL_NO, serialNo);

	}

	public CardInfoData(Intent intent, int i) {
		super(intent);
	}
}
