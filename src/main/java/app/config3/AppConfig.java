/*
 * Compile-time build constants: debugging off, release build type, and the package identifier.
 */
package app.config3;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.sunmi.paylib";
    public static final String BUILD_TYPE = "release";
}
