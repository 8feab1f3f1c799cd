package app.cashbox2;

import android.content.Context;

import com.sdk.common.CashboxSettings;
import app.storage.SharedPrefs;

/**
 * Stores a whole CashboxSettings object as one JSON string in shared preferences, under
 * SETTINGS_KEY in the file named by SETTINGS_FILE_KEY.
 */
public class SettingsProvider {
    public static final String SETTINGS_FILE_KEY = "cashbox_settings_file_name";

    public static final String SETTINGS_KEY = "cashbox_settings";

    public static CashboxSettings load(final Context context)
    {
        final String json = SharedPrefs
            .getInstance()
            .getString(
                SETTINGS_KEY,
                context,
                SETTINGS_FILE_KEY
            );

        // When parsing yields null, a default-constructed instance is returned instead, so load
        // never returns null.
        final var settings = CashboxSettings.fromJson(json, CashboxSettings.class);

        if (settings != null) {
            return settings;
        }

        return new CashboxSettings();
    }

    public static void save(
        final CashboxSettings settings,
        final Context context
    )
    {
        // The whole object is serialised and overwrites the previous value; load reads back the
        // same key and file pair.
        final String json = CashboxSettings.toJson(settings);

        SharedPrefs
            .getInstance()
            .putString(
                SETTINGS_KEY,
                json,
                context,
                SETTINGS_FILE_KEY
            );
    }
}
