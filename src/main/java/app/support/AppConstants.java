/*
 * Holds compile-time build and connection settings: debug and feature flags, version code and
 * name, and two server endpoints, one named by host and one by address, each with its own protocol
 * and port.
 */
package app.support;

public final class AppConstants {
    /**
     * Because these are compile-time constants, code that reads them is compiled against the
     * inlined values.
     */
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.integration.multihal";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean FEATURE_FLAG = false;
    public static final String SECONDARY_PORT = "5443";
    public static final String SECURE_PROTOCOL = "https";
    public static final String HOST_TYPE = "dns";
    public static final String SERVER_HOST = "demo.server.example";
    public static final String SERVER_PORT = "7777";
    public static final String PROTOCOL = "http";
    public static final String ADDRESS_TYPE = "ip";
    public static final String SERVER_IP = "203.0.113.10";
}
