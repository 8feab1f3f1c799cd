/*
 * Keeps a receipt counter as a decimal string under one key of a named SharedPrefs store, reached
 * through one lazily created shared instance. Each increment or decrement reads the stored string,
 * parses it, changes it by one and writes it back, so these calls must not overlap across threads.
 */
package app.receipt;

import android.content.Context;

import app.storage.SharedPrefs;

public class ReceiptNoStore {
    public final String prefsName = "RCPT_NO";
    public final String prefsKey = "RCPT_NO_KEY";

    /**
     * Volatile so a thread that skips the lock still sees a fully constructed instance.
     */
    public static volatile ReceiptNoStore instance;
    public final static Object lock = new Object();

    public static ReceiptNoStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new ReceiptNoStore();
                }
            }
        }
        return instance;
    }

    public void incrementRcptNo(Context context) {

        SharedPrefs prefs = SharedPrefs.getInstance();
        String value = prefs.getString(prefsKey, context, prefsName);
        String increment = "1";
        // A missing or empty value starts the counter at "1"; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (value != null && !value.isEmpty()) {
            int i = Integer.parseInt(value) + 1;
            increment = String.valueOf(i);
        }
        prefs.putString(prefsKey, increment, context, prefsName);
    }

    public void decrementRcptNo(Context context) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        String value = prefs.getString(prefsKey, context, prefsName);
        String decrement = "1";
        if (value != null && !value.isEmpty()) {
            int i = Integer.parseInt(value) - 1;
            decrement = String.valueOf(i);
        }
        prefs.putString(prefsKey, decrement, context, prefsName);
    }

    public String getRcptNo(Context context) {
        return SharedPrefs.getInstance().getString(prefsKey, context, prefsName);
    }

    public void setRcptNo(Context context, String src) {
        if (src == null) return;
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString(prefsKey, src, context, prefsName);
    }
}
