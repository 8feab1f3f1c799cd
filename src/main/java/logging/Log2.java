package logging;

import app.log.Logger;

/**
 * Logs one line under the tag "Log2".
 */
public class Log2 {
    public static final String TAG = "Log2";

    public static void log(String msg) {
        Logger.getInstance().debug(TAG, msg);
    }
}
