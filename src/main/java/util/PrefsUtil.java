/*
 * Reads and writes values in the private SharedPreferences file "ASAPPrefs", fetching it from the
 * Context on each call. Int and boolean reads return the default when the key is absent, and every
 * put saves synchronously with commit. getStringPref also converts a key that holds an int: it
 * rewrites the value as a string so later reads succeed. When the stored type is neither string
 * nor int, it writes the default back instead.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PrefsUtil {
    /**
     * Log tag for the warning getStringPref writes when a stored value is not a string.
     */
    public static final String PREFS_TAG = "com.torrovik.asap.utils.d";

    public static int getIntPref(@NonNull Context context, @NonNull String key, int defVal) {
        SharedPreferences prefs = context.getSharedPreferences("ASAPPrefs", Context.MODE_PRIVATE);
        return prefs.getInt(key, defVal);
    }

    public static String getStringPref(@NonNull Context context, @NonNull String key, String defVal) {
        SharedPreferences prefs = context.getSharedPreferences("ASAPPrefs", Context.MODE_PRIVATE);

        try {
            // getString throws ClassCastException when the key holds another type; a missing key
            // simply returns defVal.
            return prefs.getString(key, defVal);
        } catch (ClassCastException ex) {
            DebugLog.warn(context, PREFS_TAG,
                    String.format("Set preferences key = %s type to string, while get exception: %s", key, ex.getMessage()));
        }

        try {
            // Retries the value as an int, so a stored 5 becomes "5". defVal must parse as an int
            // here, or a NumberFormatException reaches the caller.
            String value = String.valueOf(prefs.getInt(key, Integer.parseInt(defVal)));
            prefs.edit().remove(key);

            // Store the int value again as a string
            PrefsUtil.putStringPref(context, key, value);
            return value;
        } catch (ClassCastException ex) {
            prefs.edit().remove(key);

            // Store the default value when the stored value is neither a string nor an int
            PrefsUtil.putStringPref(context, key, defVal);
            return defVal;
        }
    }

    public static boolean getBooleanPref(@NonNull Context context, @NonNull String key, boolean defVal) {
        SharedPreferences prefs = context.getSharedPreferences("ASAPPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defVal);
    }

    // TODO: research about commit vs apply
    @SuppressLint("ApplySharedPref")
    public static void putIntPref(@NonNull Context context, @NonNull String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "ASAPPrefs",
                Context.MODE_PRIVATE
        ).edit();
        editor.putInt(key, value);
        // commit writes to storage before returning; the ApplySharedPref lint suppression above is
        // there because of this call.
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void putStringPref(@NonNull Context context, @NonNull String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "ASAPPrefs",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void putBooleanPref(@NonNull Context context, @NonNull String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ASAPPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
