package app.cashbox2;

/**
 * String constants shared across the app: request paths under "reg/" and "aria-web/", and keys for
 * stored settings and flags.
 */
public class ConfigKeys {
    /**
     * The four "reg/" paths and the five "aria-web/" paths are relative strings, joined to a base
     * elsewhere.
     */
    public static final String REG_INIT_PATH = "reg/init";

    public static final String REG_CERTS_PATH = "reg/certs";

    public static final String REG_HELLO_PATH = "reg/hello";

    public static final String REG_CHECK_PATH = "reg/check";


    public static final String VSN_KEY = "VSN";

    public static final String LOG_APDU = "SETTING_LOG_APDU";

    public static final String INIT_FLAG = "INIT_FLAG";

    public static final String MESSAGE_PATH = "aria-web/message";

    public static final String STOP_LIST_PATH = "aria-web/getStopList";

    public static final String FILE_PATH = "aria-web/getFile";

    public static final String SOFTWARE_PATH = "aria-web/getSoftware";

    public static final String CAD_CERT_PATH = "aria-web/getCadCert";


    /**
     * PREF_, CHECK_CONNECTION_ and CA_PREF_ are parallel sets of six keys: ip, dns, port,
     * protocol, address type and connect type. Unlike the constants above, these fields are not
     * final and can be reassigned at runtime.
     */
    public static String PREF_IP = "KEY_PREF_IP";

    public static String PREF_DNS = "KEY_PREF_DNS";

    public static String PREF_PORT = "KEY_PREF_PORT";

    public static String PREF_PROTOCOL = "KEY_PREF_PROTOCOL";

    public static String PREF_ADDRESS_TYPE = "KEY_PREF_ADDRESS_TYPE";

    public static String PREF_CONNECT_TYPE = "KEY_PREF_CONNECT_TYPE";


    public static String CHECK_CONNECTION_IP = "KEY_CHECK_CONNECTION_IP";

    public static String CHECK_CONNECTION_DNS = "KEY_CHECK_CONNECTION_DNS";

    public static String CHECK_CONNECTION_PORT = "KEY_CHECK_CONNECTION_PORT";

    public static String CHECK_CONNECTION_PROTOCOL = "KEY_CHECK_CONNECTION_PROTOCOL";

    public static String CHECK_CONNECTION_ADDRESS_TYPE = "KEY_CHECK_CONNECTION_ADDRESS_TYPE";

    public static String CHECK_CONNECTION_CONNECT_TYPE = "KEY_CHECK_CONNECTION_CONNECT_TYPE";


    public static String CA_PREF_IP = "CA_KEY_PREF_IP";

    public static String CA_PREF_DNS = "CA_KEY_PREF_DNS";

    public static String CA_PREF_PORT = "CA_KEY_PREF_PORT";

    public static String CA_PREF_PROTOCOL = "CA_KEY_PREF_PROTOCOL";

    public static String CA_PREF_ADDRESS_TYPE = "CA_KEY_PREF_ADDRESS_TYPE";

    public static String CA_PREF_CONNECT_TYPE = "CA_KEY_PREF_CONNECT_TYPE";


    public static String SETTING_AUTOLOAD_CHECK = "SETTING_AUTOLOAD_CHECK";

    public static String SETTING_LOG_ENABLE = "SETTING_LOG_ENABLE";
}
