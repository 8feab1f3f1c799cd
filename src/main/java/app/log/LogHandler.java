/*
 * Receives each dispatched record; Logger installs FileLogHandler and LogcatHandler.
 */
package app.log;

public interface LogHandler {
    void handle(LogRecord record);
}
