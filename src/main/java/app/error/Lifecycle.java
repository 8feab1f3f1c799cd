package app.error;

import android.content.Context;

/**
 * String settings kept under a key: the terminal's preferences (KeyValueStorage) and, through
 * ContextInitializer, the encrypted ones (EncryptedPrefs). loadValue gives null for a key never
 * saved.
 */
public interface Lifecycle {
    void saveValue(Context context, String key, String value);

    String loadValue(Context context, String key);
}
