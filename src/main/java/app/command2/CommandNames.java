/*
 * String constants naming terminal commands, grouped loosely by area: encryption, offline log and
 * transactions, stoplists, the EMV card flow, configuration, and local-logic variants.
 */
package app.command2;

public class CommandNames {

    /**
     * Each value repeats its constant's name exactly; renaming the Java identifier alone leaves
     * the string unchanged, while editing the string changes what any comparison against it will
     * match.
     */
    public static final String DECRYPT = "DECRYPT";
    public static final String ENCRYPT = "ENCRYPT";

    public static final String PRINT_OFFLINE_LOG = "PRINT_OFFLINE_LOG";
    public static final String IDLE = "IDLE";

    public static final String CHECK_BIN_RANGE = "CHECK_BIN_RANGE";
    public static final String BEGIN_OFFLINE_TRX = "BEGIN_OFFLINE_TRX";

    public static final String UPLOAD_OFFLINE_LOG = "UPLOAD_OFFLINE_LOG";
    public static final String UPDATE_STOPLISTS = "UPDATE_STOPLISTS";
    public static final String CHECK_STOPLIST = "CHECK_STOPLIST";

    public static final String READ_CARD = "READ_CARD";
    public static final String GO_ONLINE = "GO_ONLINE";
    public static final String BEGIN_EMV_TRX = "BEGIN_EMV_TRX";
    public static final String END_TRX = "END_TRX";
    public static final String COMPLETE_EMV_TRX = "COMPLETE_EMV_TRX";
    public static final String PRINT = "PRINT";
    public static final String SET_RCPT_COUNTER = "SET_RCPT_COUNTER";
    public static final String FINISH = "FINISH";
    public static final String CONFIGURE = "CONFIGURE";
    public static final String UPLOAD_OFFLINE_TRX = "UPLOAD_OFFLINE_TRX";
    public static final String UPGRADE_SW = "UPGRADE_SW";
    public static final String LOG_SAVE_TRX = "LOG_SAVE_TRX";
    public static final String LOG_SEARCH = "LOG_SEARCH";
    public static final String ECR_RESULT = "ECR_RESULT";
    public static final String EXEC_FLOW = "EXEC_FLOW";
    public static final String LOAD_FLOW = "LOAD_FLOW";
    public static final String ENTER_PIN = "ENTER_PIN";
    public static final String LOAD_KEYS = "LOAD_KEYS";
    public static final String LOAD_KLK = "LOAD_KLK";
    public static final String SEND_CERT = "SEND_CERT";
    public static final String EXEC_FORM = "EXEC_FORM";
    public static final String SCAN_CODE = "SCAN_CODE";
    public static final String REINIT = "REINIT";
    public static final String SET_CLOCK = "SET_CLOCK";
    public static final String CHECK_FILES = "CHECK_FILES";
    public static final String SET_LOCALE = "SET_LOCALE";
    public static final String RESET_SECURE = "RESET_SECURE";
    public static final String RESET_OFFLINE_LOG = "RESET_OFFLINE_LOG";

    /**
     * NO_OP and the local-logic names below sit apart from the main set; ReadCardProcessor lists
     * PRIVAT_LOCAL_READ_CARD followed by ECR_RESULT as its local-logic sequence.
     */
    public static final String NO_OP = "NO_OP";
    public static final String PRIVAT_LOCAL_FLOW_ECR_RESULT = "PRIVAT_LOCAL_FLOW_ECR_RESULT";
    public static final String PRIVAT_LOCAL_READ_CARD = "PRIVAT_LOCAL_READ_CARD";
    public static final String RZD_LOCAL_READ_CARD = "RZD_LOCAL_READ_CARD";
    public static final String RZD_LOCAL_FLOW_ECR_RESULT = "RZD_LOCAL_FLOW_ECR_RESULT";
}
