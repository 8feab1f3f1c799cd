package logging;

import android.util.Log;

import app.log.LogLevel;

/**
 * Static logger keyed by the caller's class. Each line goes to app.log.Logger under the class's
 * simple name; the boolean switches passed by the callers turn single lines off.
 */
public class Logger {
    public static final String TAG = "Logger";
    public static boolean enabled = true;
    public static boolean level = true;
    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = true;
    public static final boolean DEFAULT_LEVEL = true;
    public static boolean noSpMode = false;

    public static void init() {
        app.log.Logger.getInstance();
    }

    public static app.log.Logger getInstance() {
        return app.log.Logger.getInstance();
    }

    // Waits (at most two seconds) until the lines queued so far have reached the handlers.
    public static void flush() {
        app.log.Logger logger = app.log.Logger.getInstance();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            synchronized (app.log.Logger.LOCK) {
                if (logger.queue.isEmpty()) {
                    return;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void release() {
        flush();
    }

    static String tagOf(Class<?> cls) {
        return cls == null ? TAG : cls.getSimpleName();
    }

    static void write(Class<?> cls, LogLevel lvl, String msg) {
        app.log.Logger.getInstance().log(tagOf(cls), lvl, msg, null);
    }

    public static void log(Class<?> cls, String msg) {
        write(cls, LogLevel.DEBUG, msg);
    }

    public static void log(Class<?> cls, boolean on, String msg) {
        if (on) {
            write(cls, LogLevel.DEBUG, msg);
        }
    }

    public static void log(Class<?> cls, String tag, String msg) {
        app.log.Logger.getInstance().log(tag, LogLevel.DEBUG, msg, null);
    }

    public static void logTagged(Class<?> cls, String tag, String msg) {
        log(cls, tag, msg);
    }

    public static void logAt(Class<?> cls, boolean on, String msg) {
        log(cls, on, msg);
    }

    public static void debug(Class<?> cls, String msg) {
        write(cls, LogLevel.DEBUG, msg);
    }

    public static void debug(Class<?> cls, boolean on, String msg) {
        if (on) {
            write(cls, LogLevel.DEBUG, msg);
        }
    }

    public static void logDebug(Class<?> cls, String msg) {
        write(cls, LogLevel.DEBUG, msg);
    }

    public static void info(Class<?> cls, String msg) {
        write(cls, LogLevel.INFO, msg);
    }

    public static void info(Class<?> cls, boolean on, String msg) {
        if (on) {
            write(cls, LogLevel.INFO, msg);
        }
    }

    public static void logInfo(Class<?> cls, String msg) {
        write(cls, LogLevel.INFO, msg);
    }

    public static void verbose(Class<?> cls, String msg) {
        write(cls, LogLevel.VERBOSE, msg);
    }

    public static void verbose(String msg) {
        write(null, LogLevel.VERBOSE, msg);
    }

    public static void trace(Class<?> cls, String msg) {
        write(cls, LogLevel.VERBOSE, msg);
    }

    public static void warn(Class<?> cls, String msg) {
        write(cls, LogLevel.WARN, msg);
    }

    public static void warn(Class<?> cls, boolean on, String msg) {
        if (on) {
            write(cls, LogLevel.WARN, msg);
        }
    }

    public static void error(Class<?> cls, String msg) {
        write(cls, LogLevel.ERROR, msg);
    }

    public static void error(Class<?> cls, boolean on, String msg) {
        if (on) {
            write(cls, LogLevel.ERROR, msg);
        }
    }

    public static void logError(Class<?> cls, String msg) {
        write(cls, LogLevel.ERROR, msg);
    }

    public static void exception(Class<?> cls, Throwable e) {
        write(cls, LogLevel.ERROR, Log.getStackTraceString(e));
    }
}
