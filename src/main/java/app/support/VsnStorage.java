/*
 * Reads and writes one VSN string through the SharedPrefs singleton. Both methods pass the same
 * key and file name, so they address the same stored entry.
 */
package app.support;

import android.content.Context;

import app.storage.SharedPrefs;

/**
 * Утилитный класс для сохранения и загрузки VSN.
 */
public class VsnStorage {
    public static final String VSN_FILE_NAME = "vsn_file_name";
    public static final String VSN_KEY = "vsn_key";

    /** Возвращает сохранённый VSN. */
    public static String getVsn(Context context) {
        return SharedPrefs.getInstance()
                .getString(VSN_KEY, context, VSN_FILE_NAME);
    }

    /** Сохраняет VSN. */
    public static void saveVsn(Context context, String vsn) {
        SharedPrefs.getInstance()
                .putString(VSN_KEY, vsn, context, VSN_FILE_NAME);
    }
}
