/*
 * Holds shared string constants: the GBK charset name and two key strings, for bitmap and message
 * id.
 */
package constants;

public class Constants {

	/**
	 * 编码格式
	 */
	public static final String CHARSET = "GBK";

	/**
	 * 位图关键字
	 */
	public static final String BITMAP_KEY = "bitmap";

	/**
	 * 消息ID关键字
	 */
	public static final String MSG_ID_KEY = "msgid";

}
