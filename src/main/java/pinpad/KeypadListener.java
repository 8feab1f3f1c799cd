package pinpad;

/**
 * Receives keys recorded from the keypad.
 */
public interface KeypadListener {
    void onKeyResult(int code, int[] keys);

    void onSendKey(byte key);
}
