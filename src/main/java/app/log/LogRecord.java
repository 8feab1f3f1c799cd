/*
 * Holds one log entry: tag, message, level, timestamp in epoch milliseconds, the calling thread's
 * id, the handler classes that were active when it was created, and the Logger that made it.
 * Logger.enqueue builds records and queues them, and the dispatcher thread uses the handler class
 * list to choose which handlers receive each one.
 */
package app.log;

import java.util.List;

public class LogRecord {
    public String tag;
    public String message;
    public LogLevel level;
    public long timestamp;
    /**
     * A copy taken from Logger.getLoggerHandlerClasses; the dispatcher matches these against
     * installed handlers by class name.
     */
    public List<Class<?>> handlerClasses;
    /**
     * Decimal string of the thread id of whichever thread called enqueue.
     */
    public String threadId;
    public Logger logger;

    public LogRecord() {
    }

    public LogRecord(String tag, String message, LogLevel level, long timestamp, List<Class<?>> handlerClasses, String threadId, Logger logger) {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.timestamp = timestamp;
        this.handlerClasses = handlerClasses;
        this.threadId = threadId;
        this.logger = logger;
    }

    public List<Class<?>> getHandlerClasses() {
        return handlerClasses;
    }

    public LogLevel getLevel() {
        return level;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sends the fields back through Logger.enqueue, skipping the isLoggable check; enqueue takes
     * the thread id from the thread calling publish and ignores the stored one. A null logger
     * throws NullPointerException.
     */
    public void publish() {
        logger.enqueue(tag, message, level, timestamp, handlerClasses);
    }

    public void setHandlerClasses(List<Class<?>> handlerClasses) {
        this.handlerClasses = handlerClasses;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }
}
