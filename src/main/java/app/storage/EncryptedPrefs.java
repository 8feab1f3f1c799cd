/*
 * Stores string values in an encrypted preferences file named prefs, which getPrefs opens lazily
 * and caches in the prefs field. saveValue, loadValue and initialize all go through getPrefs, and
 * they do nothing, or return null, when the encrypted file could not be opened.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.error.ContextInitializer;

/**
 * Encrypted SharedPreferences storage.
 */
public class EncryptedPrefs implements ContextInitializer {
    /**
     * Null until getPrefs first succeeds; after that every call reuses it.
     */
    public SharedPreferences prefs;

    public EncryptedPrefs() {
    }

    public EncryptedPrefs(int i) {
    }

    /**
     * Deletes the entry whose key is the lastVersion string; the write lands asynchronously
     * through apply.
     */
    @Override
    public void initialize(Context context, String lastVersion) {
        SharedPreferences lastPreference = getPrefs(context);
        if (lastPreference == null) {
            return;
        }
        lastPreference.edit()
                .remove(lastVersion)
                .apply();
    }

    @Override
    public void saveValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getPrefs(context);
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .putString(key, value)
                .apply();
    }

    @Override
    public String loadValue(Context context, String key) {
        SharedPreferences sharedPreferences = getPrefs(context);
        return sharedPreferences == null ? null : sharedPreferences.getString(key, null);
    }

    /**
     * On GeneralSecurityException or IOException the trace is printed, prefs stays null and null
     * is returned, so the next call tries to open the file again.
     */
    public final SharedPreferences getPrefs(Context context) {
        if (prefs != null) {
            return prefs;
        }
        try {
            SharedPreferences sharedPreferences;
            String masterKeyAlias;
            new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            // The file is opened by the default master key alias, with keys encrypted by
            // AES256-SIV and values by AES256-GCM.
            masterKeyAlias = MasterKey.DEFAULT_MASTER_KEY_ALIAS;
            sharedPreferences = EncryptedSharedPreferences.create(
                    "prefs",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            prefs = sharedPreferences;
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return prefs;
    }
}
