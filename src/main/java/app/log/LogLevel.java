/*
 * Severity levels from lowest to highest; allValues returns a new array.
 */
package app.log;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    public static LogLevel[] allValues() {
        return new LogLevel[]{VERBOSE, DEBUG, INFO, WARN, ERROR};
    }
}
