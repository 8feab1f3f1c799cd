package keyboard;

/**
 * Receives each key read while a keypad listens, then the end result (0 done, negative error).
 */
public interface KeyListener2 {
    void onSendKey(byte key);

    void onResult(int code);
}
