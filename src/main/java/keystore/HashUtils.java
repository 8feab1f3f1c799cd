package keystore;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrovik.common.NativeChannel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.HexUtil;

/**
 * Integrity hashes of the Tap2Phone data (preferences file, serial number, token, host address and
 * certificates): SHA-256, kept per key in their own preferences file. The first value verified
 * under a key is remembered; a later value that differs is reported to the native channel as an
 * integrity fault (sort 8, bit 4, as EncryptionUtils.writeIntegrityCheckBitToken does).
 */
public final class HashUtils {

    public enum PreferenceHashKey {
        PREFERENCES,
        VSN,
        TOKEN,
        HOST_URI,
        CAD_CERT,
        ROOT_CERT,
        TERM_CERT,
        CAD_GENERIC_CERT,
        ROOT_GENERIC_CERT,
        TERM_GENERIC_CERT
    }

    private HashUtils() {
    }

    public static String hashBytes(byte[] bytes) {
        try {
            return HexUtil.bytesToHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hashString(String value) {
        return hashBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True when no hash is kept under the key yet (the hash of bytes is then kept) or when it
     * matches; false, reported, when it differs.
     */
    public static boolean verifyHash(Context context, PreferenceHashKey key, byte[] bytes) {
        final String hash = hashBytes(bytes);
        final String stored = PreferenceAccess.readPreference(context, key);
        if (stored == null) {
            PreferenceAccess.writePreference(context, key, hash);
            return true;
        }
        if (stored.equals(hash)) {
            return true;
        }
        new NativeChannel(0).send(8, (byte) 4);
        return false;
    }

    /**
     * As verifyHash, but a value that differs from the kept hash throws, so that the load or step
     * that verifies it fails.
     */
    public static boolean verifyValue(Context context, PreferenceHashKey key, String value) {
        if (!verifyHash(context, key, value.getBytes(StandardCharsets.UTF_8))) {
            throw new SecurityException("Integrity hash mismatch: " + key);
        }
        return true;
    }

    public static final class PreferenceAccess {

        private PreferenceAccess() {
        }

        private static SharedPreferences preferences(Context context) {
            return context.getSharedPreferences("hash_preferences", Context.MODE_PRIVATE);
        }

        static String readPreference(Context context, PreferenceHashKey key) {
            return preferences(context).getString(key.name(), null);
        }

        public static void writePreference(Context context, PreferenceHashKey key, String hash) {
            preferences(context).edit().putString(key.name(), hash).apply();
        }

        public static void removePreference(Context context, PreferenceHashKey key) {
            preferences(context).edit().remove(key.name()).apply();
        }
    }
}
