/*
 * Editing keys passed to PinpadDevice.pressKey: clear the entry, or backspace.
 */
package pinpad;

public enum KeyboardKey {
    /**
     * 清除键
     */
    CLEAR,

    /**
     * 回删键
     */
    BACKSPACE,
}
