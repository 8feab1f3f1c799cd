package pinpad;

/**
 * 键盘扫描码
 */
public class KeyCode {

    /**
     * 数字0
     */
    public static final byte DIGIT_0 = 0x30;

    /**
     * 数字1
     */
    public static final byte DIGIT_1 = 0x31;

    /**
     * 数字2
     */
    public static final byte DIGIT_2 = 0x32;

    /**
     * 数字3
     */
    public static final byte DIGIT_3 = 0x33;

    /**
     * 数字4
     */
    public static final byte DIGIT_4 = 0x34;

    /**
     * 数字5
     */
    public static final byte DIGIT_5 = 0x35;

    /**
     * 数字6
     */
    public static final byte DIGIT_6 = 0x36;

    /**
     * 数字7
     */
    public static final byte DIGIT_7 = 0x37;

    /**
     * 数字8
     */
    public static final byte DIGIT_8 = 0x38;

    /**
     * 数字9
     */
    public static final byte DIGIT_9 = 0x39;

    /**
     * *
     */
    public static final byte STAR = '*';

    /**
     * #
     */
    public static final byte HASH = '#';

    /**
     * 取消
     */
    public static final byte CANCEL = 24;

    /**
     * backspace
     */
    public static final byte BACKSPACE_CODE = 8;

    /**
     * 没有按键按下
     */
    public static final byte KEY_NONE = -2;

    /**
     * 回车键
     */
    public static final byte ENTER = 13;

}
