package app.payment;

/**
 * Scan tool constants
 */

public class ScanConstants {
    //region read-only system properties
    public static final String PROP_SCAN_SERVICE_SUPPORT = "ro.scan.ifscanservicesupport";
    /**
     * Read-only properties are fixed with the system image. The app can read them but cannot
     * change them.
     */
    public static final String PROP_USE_SPECIAL_SCAN = "ro.scan.ifusespecialscan";
    public static final String PROP_SPECIAL_SCAN_TYPE = "ro.scan.specialscantype";
    public static final String PROP_INIT_CODE = "ro.scan.initcode";
    //endregion

    //region persist system properties
    public static final String PERSIST_SCAN_SUPPORT = "persist.sys.scansupport";
    /**
     * Properties under "persist." keep their value across reboots. Each one parallels a read-only
     * key above.
     */
    public static final String PERSIST_USE_SPECIAL_SCAN = "persist.sys.usespecialscan";
    public static final String PERSIST_SPECIAL_SCAN_TYPE = "persist.sys.specialscantype";
    public static final String PERSIST_INIT_CODE = "persist.sys.initcode";
    //endregion

    //region  action
    /**
     * zxing scan
     */
    public static final String ACTION_ZXING_SCAN = "android.intent.action.ZXING_SCAN";
    /**
     * zbar scan
     */
    public static final String ACTION_ZBAR_SCAN = "android.intent.action.ZBAR_SCAN";
    /**
     * special scan
     */
    public static final String ACTION_SPECIAL_SCAN = "android.intent.action.SPECIAL_SCAN";
    /**
     * for stop scan flow
     */
    public static final String ACTION_STOP_SCAN = "android.intent.action.STOP_SCAN";
    //endregion

    //region extra name

    /**
     * for setting continue scan
     */
    public static final String EXTRA_IF_CONTINUE = "ifContinue";

    /**
     * for setting special scan target
     */
    public static final String EXTRA_TARGET = "target";

    /**
     * for setting switch
     */
    public static final String EXTRA_IF_NEED_SWITCH = "ifneedswitch";

    /**
     * for setting continue scan timeout
     */
    public static final String EXTRA_CONTINUE_TIMEOUT = "continueTimeout";

    /**
     * for setting whether need inverted scan
     */
    public static final String EXTRA_IF_NEED_INVERT = "ifneedinvert";

    /**
     * for setting scan timeout
     */
    public static final String EXTRA_TIMEOUT= "timeout";
    //endregion

    //region switch mode
    /**
     * switch mode on
     */
    public static final int MODE_ON = 0x1;
    /**
     * switch mode off
     */
    public static final int MODE_OFF = 0x0;
    //endregion

    //region switch value
    /**
     * switch : off
     */
    public static final int SWITCH_OFF = 0x0;

    /**
     * switch : on
     */
    public static final int SWITCH_ON = 0x1;
    //endregion
}
