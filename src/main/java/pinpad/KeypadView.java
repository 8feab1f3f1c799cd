package pinpad;

/**
 * 键盘样式
 */
public enum KeypadView {

    /**
     * 默认样式
     */
    DEFAULT,

    /**
     * 样式1
     */
    VIEW_1,

    /**
     * 样式2
     */
    VIEW_2,

    /**
     * 样式3
     */
    VIEW_3,

    /**
     * 样式4
     */
    VIEW_4
}
