/*
 * Groups integer codes into nested interfaces, one each for results, errors, modes, scan types,
 * options and condition flags. Each field of a nested interface is implicitly public static final
 * and a compile-time constant, so callers inline the values, and changing one means recompiling
 * every class that reads it.
 */
package app.engine;

/**
 * Constants for Scan Engine
 */
public class ScanConstants {

    /**
     * Scan result codes
     */
    public interface ResultCode {
        /**
         * SUCCESS has the same value 0 as ErrorCode.OK. FAILURE is 1 while ErrorCode.FAILED is -1,
         * so result codes and error codes cannot be used in place of each other.
         */
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
    }

    /**
     * Scan error codes
     */
    public interface ErrorCode {
        public static final int OK = 0;

        /* Common errors */
        public static final int FAILED = -1;
        /**
         * Every error code other than OK is negative.
         */
        public static final int CANCELLED = -2;
    }

    /**
     * Scan modes
     */
    public interface ScanMode {
        public static final int SINGLE = 0;
        public static final int CONTINUOUS = 1;
        public static final int BATCH = 2;
    }

    /**
     * Scan types
     */
    public interface ScanType {
        public static final int NONE = 0;
        public static final int BARCODE = 1;
        public static final int QR_CODE = 2;
        public static final int ALL = 3;
    }

    /**
     * Scan options
     */
    public interface ScanOption {
        public static final int FLASH = 0;
        public static final int BEEP = 1;
        public static final int VIBRATE = 2;
        public static final int LED = 3;
        public static final int AUTO_FOCUS = 4;
        /**
         * This is a different value from ScanMode.CONTINUOUS, which is 1, so references must name
         * the interface.
         */
        public static final int CONTINUOUS = 5;
        public static final int TIMEOUT = 6;
        public static final int SOUND = 7;
    }

    /**
     * Scan condition flags
     */
    public interface ScanFlag {
        public static final int NONE = 0;
        public static final int FULL = 1;
        public static final int PARTIAL = 2;
        public static final int FORCE = 3;
        public static final int IGNORE = 4;
    }
}
