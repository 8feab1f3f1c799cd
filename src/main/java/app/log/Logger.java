/*
 * Process-wide singleton logger: the level methods go through log, which filters by the configured
 * level and enqueues a record, and a single background LogDispatcher thread hands queued records
 * to the installed handlers. The queue, the handler list and the dispatcher field are shared
 * between caller threads and the dispatcher and are all guarded by LOCK. Warnings and errors are
 * also reported to Sentry. attach should run before the first getInstance, because settings are
 * loaded from preferences only when the instance is first created.
 */
package app.log;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class Logger {
    public final static String LOGGER_NAME = "com.example.utils.logger.Logger";
    public static final Object LOCK = new Object();
    /**
     * Built with LoggerConfig.DEBUG, which is false, so the logger starts disabled at ERROR level
     * until load replaces these values.
     */
    public static final LoggerSettings settings = new LoggerSettings(LoggerConfig.DEBUG);
    public static Logger instance = null;
    public final Queue<LogRecord> queue = new ArrayDeque<>();
    public final List<LogHandler> handlers = new ArrayList<>();
    /**
     * The dispatcher thread, created on the first record that is queued.
     */
    public LogDispatcher fileHandler;


    public Logger() {
    }

    /**
     * Dereferences Logger.instance, so it must run only after the instance exists, as initialize
     * does inside getInstance. New handler objects replace the old ones; records already queued
     * still carry their class lists, so a class dropped here no longer receives them.
     */
    public static void resetHandlers() {
        synchronized (LOCK) {
            Logger.instance.handlers.clear();
            if (settings.isToFile()) {
                Logger.instance.handlers.add(new FileLogHandler());
            }
            if (settings.isToLogcat()) {
                Logger.instance.handlers.add(new LogcatHandler());
            }
        }
    }

    /**
     * Creation and initialize both run while LOCK is held, so another thread never sees an
     * instance whose handlers are not yet installed.
     */
    public static Logger getInstance() {
        synchronized (LOCK) {
            if (Logger.instance == null) {
                Logger.instance = new Logger();
                Logger.initialize();
            }
            return Logger.instance;
        }
    }

    /**
     * Only stores the context; if the instance already exists, getInstance does not reload the
     * settings.
     */
    public static Logger attach(Context context) {
        settings.setContextRef(new WeakReference<>(context));
        return Logger.getInstance();
    }

    public static void initialize() {
        settings.load();
        resetHandlers();
    }

    /**
     * Sentry mapping: VERBOSE, DEBUG and INFO map to INFO and are not sent, while WARN and ERROR
     * are captured. The capture happens before the enabled check, so it runs even when logging is
     * disabled. A null level throws NullPointerException at the switch.
     */
    public void enqueue(String tag, String message, LogLevel level, long timestamp, List<Class<?>> handlerClasses) {
        String threadId = String.valueOf(Thread.currentThread().getId());
        SentryLevel errorLevel = null;
        switch (level) {
            case VERBOSE:
            case INFO:
            case DEBUG:
                errorLevel = SentryLevel.INFO;
                break;
            case WARN:
                errorLevel = SentryLevel.WARNING;
                break;
            case ERROR:
                errorLevel = SentryLevel.ERROR;
                break;
        }

        if (errorLevel.equals(SentryLevel.WARNING) || errorLevel.equals(SentryLevel.ERROR)) {
            Sentry.captureMessage(message, errorLevel);
        }

        if (settings.isEnabled() == false) {
            return;
        }
        synchronized (LOCK) {
            queue.add(new LogRecord(tag, message, level, timestamp, handlerClasses, threadId, this));
            startFileHandler();
        }
    }

    /**
     * Called only from enqueue while LOCK is held, so at most one dispatcher is started.
     */
    public final void startFileHandler() {
        if (fileHandler == null) {
            fileHandler = new LogDispatcher();
            fileHandler.start();
        }
    }

    /**
     * A message passes when its level is at or above the configured one; for example, configured
     * WARN lets WARN and ERROR through but rejects INFO. A null configured level throws
     * NullPointerException at the switch.
     */
    public final boolean isLoggable(LogLevel messageLevel) {
        switch (getSettings().getLevel()) {
            case VERBOSE:
                return true;
            case DEBUG:
                return messageLevel == LogLevel.ERROR || messageLevel == LogLevel.WARN || messageLevel == LogLevel.INFO || messageLevel == LogLevel.DEBUG;
            case INFO:
                return messageLevel == LogLevel.ERROR || messageLevel == LogLevel.WARN || messageLevel == LogLevel.INFO;
            case ERROR:
                return messageLevel == LogLevel.ERROR;
            case WARN:
                return messageLevel == LogLevel.ERROR || messageLevel == LogLevel.WARN;
        }
        return false;
    }

    public <T> void debug(String tag, T object, Formatter2<T> formatter) {
        log(tag, LogLevel.DEBUG, object, formatter);
    }

    public void debug(String tag, String message) {
        log(tag, LogLevel.DEBUG, message, null);
    }

    public <T> void error(String tag, T object, Formatter2<T> formatter) {
        log(tag, LogLevel.ERROR, object, formatter);
    }

    public void error(String tag, String message) {
        log(tag, LogLevel.ERROR, message, null);
    }

    /**
     * Returns a new list, so a later resetHandlers does not change the classes stored in records
     * already made.
     */
    public final List<Class<?>> getLoggerHandlerClasses() {
        List<Class<?>> handlerClasses = new ArrayList<>();
        synchronized (LOCK) {
            for (int i = 0; i < handlers.size(); i++) {
                handlerClasses.add(handlers.get(i).getClass());
            }
            return handlerClasses;
        }
    }

    public LoggerSettings getSettings() {
        return settings;
    }

    public <T> void info(String tag, T object, Formatter2<T> formatter) {
        log(tag, LogLevel.INFO, object, formatter);
    }

    public void info(String tag, String message) {
        log(tag, LogLevel.INFO, message, null);
    }

    /**
     * A formatter takes priority over toString; with no formatter, a null object is dropped
     * without logging. The timestamp is taken at call time.
     */
    public final <T> void log(String tag, LogLevel level, T object, Formatter2<T> formatter) {
        if (isLoggable(level)) {
            if (formatter != null) {
                enqueue(tag, formatter.format(object), level, System.currentTimeMillis(), getLoggerHandlerClasses());
            } else if (object != null) {
                enqueue(tag, object.toString(), level, System.currentTimeMillis(), getLoggerHandlerClasses());
            }
        }
    }

    public <T> void verbose(String tag, T object, Formatter2<T> formatter) {
        log(tag, LogLevel.VERBOSE, object, formatter);
    }

    public void verbose(String tag, String message) {
        log(tag, LogLevel.VERBOSE, message, null);
    }

    public <T> void warn(String tag, T object, Formatter2<T> formatter) {
        log(tag, LogLevel.WARN, object, formatter);
    }

    public void warn(String tag, String message) {
        log(tag, LogLevel.WARN, message, null);
    }

    // Drains the queue, passing each record to the handlers that were active when it was logged.
    public class LogDispatcher extends Thread {
        /**
         * The loop tests the dispatcher thread itself, which is alive while this code runs, so it
         * keeps polling for as long as the thread exists.
         */
        @Override
        public void run() {
            super.run();
            while (fileHandler.isAlive()) {
                // Handlers run while LOCK is held, so enqueue on other threads waits until the
                // current record is handled; an empty queue releases the lock and polls again.
                synchronized (LOCK) {
                    LogRecord record = queue.peek();
                    if (record == null) {
                        continue;
                    }
                    List<LogHandler> handlersToUse = new ArrayList<>();
                    for (LogHandler handler : handlers) {
                        for (Class<?> handlerClass : record.getHandlerClasses()) {
                            if (handler.getClass().getName().equals(handlerClass.getName())) {
                                handlersToUse.add(handler);
                            }
                        }
                    }
                    for (LogHandler handler: handlersToUse) {
                        // A RuntimeException is sent to Sentry so the other handlers still run and
                        // the thread survives.
                        try {
                            handler.handle(record);
                        } catch (RuntimeException e) {
                            Sentry.captureException(e);
                        }
                    }
                    // The record is removed only after every selected handler has run, and this is
                    // the only place records leave the queue.
                    queue.remove();
                }
            }
        }
    }
}
