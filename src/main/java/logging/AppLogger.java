package logging;

/**
 * Logs a line under the caller's class, as logging.Logger.log does.
 */
public class AppLogger {

    public static void log(Class<?> cls, String msg) {
        Logger.log(cls, msg);
    }
}
