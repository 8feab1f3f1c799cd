package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's plain string settings, kept in its default SharedPreferences file. A key never
 * written reads as an empty string (the callers test isEmpty()). get/put are the same operations as
 * getString/putString.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * The stored value, or def when the key was never written.
     */
    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }
}
