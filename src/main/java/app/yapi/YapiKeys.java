/*
 * Collects public static final String constants with no logic. Most values are identical to their
 * constant names, but device-information entries such as VENDOR, MODEL, SN, OS_VER, SERVICE_VER,
 * IS_COMMON_SIG, TID_SN, the IS_SUPPORT_ entries and HARDWARE use lower-case values, and
 * HARDWARE_VER uses a mixed-case value. String comparison is case-sensitive, so callers should use
 * the constants rather than retype the names. From ENABLE_HOME onward the declarations alternate
 * between two families, so related entries are not always adjacent.
 */
package app.yapi;

public class YapiKeys {
    public static final String ENABLE_FULL_KEY_MODE = "ENABLE_FULL_KEY_MODE"; //打开全部按键标识
    public static final String FORCE_SLEEP = "FORCE_SLEEP";
    public static final String SLEEP_TIME = "SLEEP_TIME";
    public static final String REBOOT = "REBOOT";
    public static final String POWER_OFF = "POWER_OFF";
    public static final String DISABLE_STATUS_BAR = "DISABLE_STATUS_BAR";
    public static final String ENABLE_STATUS_BAR = "ENABLE_STATUS_BAR";
    public static final String DISABLE_HOME = "DISABLE_HOME";
    public static final String ENABLE_HOME = "ENABLE_HOME";
    /**
     * Enable and disable are separate constants rather than one entry with a boolean value;
     * AUTO_START_APP_PACKAGE shares their prefix.
     */
    public static final String AUTO_START_APP_ENABLE = "AUTO_START_APP_ENABLE";
    public static final String AUTO_START_APP_DISABLE = "AUTO_START_APP_DISABLE";
    public static final String AUTO_START_APP_PACKAGE = "AUTO_START_APP_PACKAGE";
    /**
     * The four KIOSK_MODE_ entries share one prefix: enable, disable, package and password.
     */
    public static final String KIOSK_MODE_ENABLE = "KIOSK_MODE_ENABLE";
    public static final String KIOSK_MODE_DISABLE = "KIOSK_MODE_DISABLE";
    public static final String KIOSK_MODE_PACKAGE = "KIOSK_MODE_PACKAGE";
    public static final String KIOSK_MODE_PASSWORD = "KIOSK_MODE_PASSWORD";
    /**
     * SET_LAUNCHER has three entries sharing its prefix: package, activity and default.
     */
    public static final String SET_LAUNCHER = "SET_LAUNCHER";
    public static final String SET_LAUNCHER_PACKAGE = "SET_LAUNCHER_PACKAGE";
    public static final String SET_LAUNCHER_ACTIVITY = "SET_LAUNCHER_ACTIVITY";
    public static final String SET_LAUNCHER_DEFAULT = "SET_LAUNCHER_DEFAULT";
    public static final String DISABLE_NAVI_BAR = "DISABLE_NAVI_BAR";
    public static final String ENABLE_NAVI_BAR = "ENABLE_NAVI_BAR";
    public static final String LIGHT_AUXLCD = "LIGHT_AUXLCD";
    public static final String SHOW_AUXLCD = "SHOW_AUXLCD";
    public static final String FLUSH_AUXLCD = "FLUSH_AUXLCD";
    public static final String CLOSE_AUXLCD = "CLOSE_AUXLCD";
    /**
     * Lower-case value, unlike the upper-case entries declared around it.
     */
    public static final String VENDOR = "vendor";
    public static final String AUXLCD_BITMAP = "AUXLCD_BITMAP";
    public static final String MODEL = "model";
    public static final String SYSTEM_NFC_ENABLE = "SYSTEM_NFC_ENABLE";

    /**
     * From here on an upper-case entry and a lower-case device-information entry alternate line by
     * line.
     */
    public static final String OS_VER = "os_ver";
    public static final String SYSTEM_NFC_DISABLE = "SYSTEM_NFC_DISABLE";
    public static final String SN = "sn";
    public static final String SYSTEM_NFC_STATUS = "SYSTEM_NFC_STATUS";
    public static final String SERVICE_VER = "service_ver";

    /**
     * SET_APP_PASSWORD_PACKAGE and SET_APP_PASSWORD_PASSWORD share the prefix of SET_APP_PASSWORD,
     * with SERVICE_VER_NAME and IS_COMMON_SIG placed between them.
     */
    public static final String SET_APP_PASSWORD = "SET_APP_PASSWORD";
    public static final String SERVICE_VER_NAME = "service_ver_name";
    public static final String SET_APP_PASSWORD_PACKAGE = "SET_APP_PASSWORD_PACKAGE";
    public static final String IS_COMMON_SIG = "is_common_sig";
    public static final String SET_APP_PASSWORD_PASSWORD = "SET_APP_PASSWORD_PASSWORD";
    public static final String TID_SN = "tid_sn";

    public static final String SYSTEM_GPS_ENABLE = "SYSTEM_GPS_ENABLE";
    /**
     * The three IS_SUPPORT_ entries use lower-case values, unlike the GPS entries between them.
     */
    public static final String IS_SUPPORT_CHN_CRYPT_ALG = "is_support_chn_crypt_alg";
    public static final String SYSTEM_GPS_DISABLE = "SYSTEM_GPS_DISABLE";
    public static final String IS_SUPPORT_SCRIPT_PRINT = "is_support_script_print";

    public static final String POWER_BUTTON_ENABLE = "POWER_BUTTON_ENABLE";
    public static final String IS_SUPPORT_WIFIPROBE = "is_support_wifiprobe";
    public static final String POWER_BUTTON_DISABLE = "POWER_BUTTON_DISABLE";
    public static final String HARDWARE = "hardware";
    public static final String GRANT_PERMISSION = "GRANT_PERMISSION";

    /**
     * Mixed-case value "HardwareVer", differing both from its constant name and from the
     * lower-case "hardware" of HARDWARE.
     */
    public static final String HARDWARE_VER = "HardwareVer";
    public static final String GRANT_PERMISSION_PACKAGENAME = "GRANT_PERMISSION_PACKAGENAME";
    /**
     * IMEI, IMSI and ICCID each have a second entry whose name and value end in 2.
     */
    public static final String IMEI = "IMEI";
    public static final String GRANT_PERMISSION_PERMISSIONLIST = "GRANT_PERMISSION_PERMISSIONLIST";
    public static final String IMEI2 = "IMEI2";

    public static final String CPUID = "CPUID";
    public static final String IMSI = "IMSI";
    /**
     * SET_NAVI_BAR_KEY is followed by entries for the back, home and recent keys, interleaved with
     * the IMSI and ICCID entries.
     */
    public static final String SET_NAVI_BAR_KEY = "SET_NAVI_BAR_KEY";
    public static final String IMSI2 = "IMSI2";
    public static final String SET_NAVI_BAR_KEY_BACK = "SET_NAVI_BAR_KEY_BACK";
    public static final String ICCID = "ICCID";
    public static final String SET_NAVI_BAR_KEY_HOME = "SET_NAVI_BAR_KEY_HOME";
    public static final String ICCID2 = "ICCID2";
    public static final String SET_NAVI_BAR_KEY_RECENT = "SET_NAVI_BAR_KEY_RECENT";
    public static final String APP_DISTURB = "APP_DISTURB";

    /**
     * The two SCREEN_BRIGHTNESS_MODE_ entries, SCREEN_BRIGHTNESS and SCREEN_BRIGHTNESS_VALUE form
     * one prefix group spread over the last lines.
     */
    public static final String SCREEN_BRIGHTNESS_MODE_AUTOMATIC = "SCREEN_BRIGHTNESS_MODE_AUTOMATIC";
    public static final String SETTING_WIFI_OPEN = "SETTING_WIFI_OPEN";
    public static final String SCREEN_BRIGHTNESS_MODE_MANUAL = "SCREEN_BRIGHTNESS_MODE_MANUAL";
    public static final String SETTING_SIM_SLOT = "SETTING_SIM_SLOT";
    public static final String SCREEN_BRIGHTNESS = "SCREEN_BRIGHTNESS";
    /**
     * The value repeats the constant name exactly, spelling included.
     */
    public static final String COMMOM_MODEL_EX = "COMMOM_MODEL_EX";

    public static final String SCREEN_BRIGHTNESS_VALUE = "SCREEN_BRIGHTNESS_VALUE";
    public static final String DEV_FW = "DEV_FW";
    public static final String MOBILE_DATA_ENABLE = "MOBILE_DATA_ENABLE";
    public static final String DEV_HW = "DEV_HW";
    public static final String MOBILE_DATA_DISABLE = "MOBILE_DATA_DISABLE";
    /**
     * Counterpart of ENABLE_FULL_KEY_MODE at the top of the class.
     */
    public static final String DISABLE_FULL_KEY_MODE = "DISABLE_FULL_KEY_MODE";
}
