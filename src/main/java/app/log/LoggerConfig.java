/*
 * Build-time constants; DEBUG decides whether the default LoggerSettings start enabled.
 */
package app.log;

public final class LoggerConfig {
    public static final boolean DEBUG = false;
    public static final String LOGGER_PACKAGE = "com.example.utils.logger";
    public static final String BUILD_TYPE = "release";
}
