package pinpad;

/**
 * 键盘布局
 */
public enum KeypadLayout {
    /**
     * 乱序键盘
     */
    RANDOM,
    /**
     * 非乱序键盘
     */
    FIXED
}
