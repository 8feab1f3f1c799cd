package app.auth.session;

/**
 * Build constants of the library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String BUILD_TYPE = "debug";
    public static final String PACKAGE_NAME = "com.torrovik.asap.server";
    public static final String VERSION_NAME = "1.5.37";
}
