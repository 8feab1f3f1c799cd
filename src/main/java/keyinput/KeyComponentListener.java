package keyinput;

/**
 * Receives each key and the result of a key component typed in.
 */
public interface KeyComponentListener {
    void onComplete(int code, byte[] component);

    void onSendKey(byte key);
}
