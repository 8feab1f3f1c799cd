/*
 * Holds a transaction outcome as a TransStatus with text and detail strings. The nested
 * TransStatus maps the bytes 0x01–0x04 to SUCCESS, FAIL, CARD_LOCK and APP_LOCK, and fromCode
 * turns a received byte back into one of them.
 */
package app.card.result;

public class TransResult  extends BaseBean {

	public enum TransStatus {
		SUCCESS((byte) 0x01),
		FAIL((byte) 0x02),
		CARD_LOCK((byte)0x03),
		APP_LOCK((byte)0x04);

		public byte code;

		TransStatus(byte code) {
			this.code = code;
		}

		public static TransStatus fromCode(byte code) {
			// Any code other than 0x01, 0x03 and 0x04 returns FAIL, because default shares the 0x02
			// branch.
			switch (code) {
				case 0x01:
					return TransStatus.SUCCESS;
				default:
				case 0x02:
					return TransStatus.FAIL;
				case 0x03:
					return TransStatus.CARD_LOCK;
				case 0x04:
					return TransStatus.APP_LOCK;
			}
		}

		public byte getCode() {
			return code;
		}
	}


	/**
	 * Stays null until it is set; isSuccess checks only the inherited header, so a NOERROR header
	 * with a FAIL result still reports success.
	 */
	public TransStatus result;
	public String text;
	public String detail;

	public String getDetail() {
		return detail;
	}

	public void setResult(TransStatus result) {
		this.result = result;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TransStatus getResult() {
		return result;
	}
}
