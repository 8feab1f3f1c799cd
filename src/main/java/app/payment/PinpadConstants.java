/*
 * Gathers string keys and command names, three int result codes, a system property name and a
 * directory path for PIN pad handling.
 */
package app.payment;

public class PinpadConstants {
	public static final String PINPAD_SUPPORT_PROP = "ro.scan.ifpinpadservicesupport";

	public static final String CMD_START_GET_PIN_BLOCK = "startgetpinblock";

	public static final String CMD_RECV_PIN_BLOCK = "recvpinblock";

	public static final String TPK_INDEX = "tpkindex";

	public static final String PAN_BLOCK = "panblock";

	public static final String AMOUNT = "amount";

	public static final String LEN_LIMIT = "lenlimit";

	public static final String TIMEOUT = "timeout";

	public static final String FORMAT = "format";

	public static final String BEEP = "beep";

	/**
	 * The result codes are 0, -1 and -2; any other value has no constant here.
	 */
	public static final int RESULT_OK = 0;

	public static final int RESULT_ERROR = -1;

	public static final int RESULT_SPECIAL = -2;

	public static final String EXTRA_RESULT_CODE = "resultCode";

	public static final String EXTRA_RESULT_DATA = "resultData";

	/**
	 * An absolute path ending in a slash, so a file name can be appended directly without adding a
	 * separator.
	 */
	public static final String PINPAD_RAW_DIR = "/sdcard/pinpadService/raw/";
}
