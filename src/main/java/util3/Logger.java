package util3;

import android.util.Log;

import app.log.LogLevel;

/**
 * Static logger with "{}" placeholders: each "{}" of the pattern takes the next argument in turn; a
 * Throwable left over after the placeholders is added with its stack trace. Lines go to
 * app.log.Logger.
 */
public class Logger {
    public static final String TAG = "Logger";

    public static String format(String pattern, Object... args) {
        if (pattern == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while ((at = pattern.indexOf("{}", from)) >= 0 && args != null && used < args.length) {
            sb.append(pattern, from, at).append(toText(args[used++]));
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
            sb.append('\n').append(Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        return sb.toString();
    }

    static String toText(Object arg) {
        if (arg instanceof Object[]) {
            return java.util.Arrays.toString((Object[]) arg);
        }
        return String.valueOf(arg);
    }

    static void write(LogLevel level, String pattern, Object... args) {
        app.log.Logger logger = app.log.Logger.getInstance();
        if (logger.isLoggable(level)) {
            logger.log(TAG, level, format(pattern, args), null);
        }
    }

    public static void trace(String pattern, Object... args) {
        write(LogLevel.VERBOSE, pattern, args);
    }

    public static void debug(String pattern, Object... args) {
        write(LogLevel.DEBUG, pattern, args);
    }

    public static void logDebug(String pattern, Object... args) {
        write(LogLevel.DEBUG, pattern, args);
    }

    public static void log(String pattern, Object... args) {
        write(LogLevel.DEBUG, pattern, args);
    }

    public static void info(String pattern, Object... args) {
        write(LogLevel.INFO, pattern, args);
    }

    public static void warn(String pattern, Object... args) {
        write(LogLevel.WARN, pattern, args);
    }

    public static void error(String pattern, Object... args) {
        write(LogLevel.ERROR, pattern, args);
    }
}
