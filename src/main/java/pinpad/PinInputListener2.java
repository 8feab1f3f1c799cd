package pinpad;

/**
 * Receives the keys pressed during PIN entry and its result.
 */
public interface PinInputListener2 {
    void onInputResult(int code, byte[] pinBlock);

    void onSendKey(byte key);
}
