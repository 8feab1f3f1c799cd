package la;

import android.os.Environment;

/**
 * Base directory under which the app keeps its saved objects.
 */
public class AppDirs {
    public static String baseDir = Environment.getExternalStorageDirectory().getPath();
}
