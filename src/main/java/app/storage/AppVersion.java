/*
 * Reads and writes one string, the stored app version, under a fixed key in a fixed preferences
 * file through the SharedPrefs singleton; getVersion returns null until setVersion has run.
 */
package app.storage;

import android.content.Context;

public class AppVersion {

    public static final String KEY = "app_version";
    public static final String FILE_NAME = "app_version_file_name";

    public static String getVersion(Context context) {
        return SharedPrefs.getInstance().getString(AppVersion.KEY, context, AppVersion.FILE_NAME);
    }

    public static void setVersion(Context context, String version) {
        SharedPrefs.getInstance().putString(AppVersion.KEY, version, context, AppVersion.FILE_NAME);
    }
}
