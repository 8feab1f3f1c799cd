package entry;

/**
 * Receives each key and the result of a key-type configuration entry.
 */
public interface KeyTypeConfig {
    void onResult(int code);

    void onSendKey(byte key);
}
