/*
 * Collects reader-side int and String constants: field lengths, stage, mode and option values,
 * negative codes and two-digit response strings. It also declares a listener interface for
 * progress ticks.
 */
package app.qrcode;

public class ReaderConstants {
    public static final int TRACE_NO_LENGTH = 0x06;
    /**
     * 32 hex digits, twice KEY_BYTE_LENGTH's 16 bytes; PIN_KEY_HEX_LENGTH has the same 32.
     */
    public static final int MAC_KEY_HEX_LENGTH = 0x20;
    public static final int TRANS_DATE_LENGTH = 0x04;
    /**
     * 0x200 is 512.
     */
    public static final int MAX_PACKET_LENGTH = 0x200;
    public static final int TRANS_TIME_LENGTH = 0x06;
    public static final String STR_TWO = "2";
    /**
     * 0x0C is 12, the same as BALANCE_LENGTH, ORIGINAL_AMOUNT_LENGTH, TIP_AMOUNT_LENGTH and
     * RRN_LENGTH.
     */
    public static final int AMOUNT_LENGTH = 0x0C;
    public static final String STR_ONE = "1";
    /**
     * 10 equals TRANS_DATE_LENGTH (4) plus TRANS_TIME_LENGTH (6).
     */
    public static final int DATE_TIME_LENGTH = 10;
    /**
     * CODE_MINUS_8 and CODE_MINUS_9 hold the same values as ERROR_MINUS_8 and ERROR_MINUS_9, so a
     * check on either name matches both.
     */
    public static final int CODE_MINUS_9 = -9;
    public static final int POS_CONDITION_LENGTH = 2;
    public static final int CODE_MINUS_8 = -8;
    public static final int TERMINAL_ID_LENGTH = 8;
    public static final int CODE_MINUS_7 = -7;
    public static final int MERCHANT_ID_LENGTH = 15;
    /**
     * STAGE_0 to STAGE_6 run from 0 to 6 in steps of one, interleaved with the length fields.
     */
    public static final int STAGE_0 = 0;
    public static final int CURRENCY_CODE_LENGTH = 3;
    public static final int STAGE_1 = 1;
    public static final int BATCH_NO_LENGTH = 6;
    public static final int STAGE_2 = 2;
    public static final int MERCHANT_NAME_LENGTH = 30;
    public static final int STAGE_3 = 3;
    public static final int ADDITIONAL_DATA_LENGTH = 28;
    public static final int STAGE_4 = 4;
    public static final int INSTITUTION_CODE_LENGTH = 11;
    public static final int STAGE_5 = 5;
    public static final int AUTH_CODE_LENGTH = 6;
    public static final int STAGE_6 = 6;
    public static final int POS_ENTRY_MODE_LENGTH = 3;
    /**
     * MODE_0 to MODE_2 repeat the values of the MODE_ constants in CardConstants.
     */
    public static final int MODE_0 = 0;
    public static final int INVOICE_NO_LENGTH = 6;
    public static final int MODE_1 = 1;
    /**
     * MAX_RECORD_COUNT and MAX_LOG_COUNT are both 100.
     */
    public static final int MAX_RECORD_COUNT = 100;
    public static final int MODE_2 = 2;
    public static final int MAX_LOG_COUNT = 100;
    public static final int TRACK2_MAX_LENGTH = 37;
    public static final int TRACK3_MAX_LENGTH = 104;
    public static final int PAN_MAX_LENGTH = 19;
    public static final int PRINT_INFO_LENGTH = 52;
    public static final int CARD_SEQ_LENGTH = 3;
    public static final int EXPIRY_DATE_LENGTH = 4;
    public static final int ISSUER_NAME_LENGTH = 20;
    public static final int ACQUIRER_NAME_LENGTH = 20;
    public static final int ERROR_MINUS_4 = -4;
    public static final int CARD_TYPE_NAME_LENGTH = 20;
    public static final int ERROR_MINUS_8 = -8;
    public static final int TRANS_NAME_LENGTH = 20;
    public static final int ERROR_MINUS_9 = -9;
    public static final int OPERATOR_NO_LENGTH = 3;
    public static final int CARD_NO_MAX_LENGTH = 19;
    public static final int BALANCE_LENGTH = 12;
    public static final int SETTLE_DATE_LENGTH = 4;
    public static final int ORIGINAL_AMOUNT_LENGTH = 12;
    /**
     * 8 is twice TRANS_DATE_LENGTH and SETTLE_DATE_LENGTH, which are both 4.
     */
    public static final int TRANS_DATE_FULL_LENGTH = 8;
    public static final int TIP_AMOUNT_LENGTH = 12;
    public static final int ORIGINAL_TRACE_LENGTH = 6;
    public static final int DEFAULT_TIMEOUT_SECONDS = 60;
    public static final int PRINT_TITLE_LENGTH = 30;
    public static final int PIN_KEY_HEX_LENGTH = 32;
    public static final int RRN_LENGTH = 12;
    public static final int KEY_BYTE_LENGTH = 16;
    public static final int MERCHANT_ADDRESS_LENGTH = 30;
    public static final int MAX_MESSAGE_LENGTH = 50;
    public static final int ORIGINAL_BATCH_LENGTH = 6;
    /**
     * The response strings are two characters long, matching RESPONSE_CODE_LENGTH.
     * CONDITION_CODE_NORMAL and PROCESS_CODE_DEFAULT hold the same "00", so compare parsed text
     * with equals, not ==.
     */
    public static final String RESPONSE_APPROVED = "00";
    public static final int ACCOUNT_MAX_LENGTH = 19;
    public static final String RESPONSE_REFER = "01";
    public static final int NII_LENGTH = 3;
    public static final String RESPONSE_REFER_SPECIAL = "02";
    public static final int SERVICE_CODE_LENGTH = 3;
    public static final String CONDITION_CODE_NORMAL = "00";
    public static final int RESPONSE_CODE_LENGTH = 2;
    public static final String PROCESS_CODE_DEFAULT = "00";
    public static final int LANGUAGE_CODE_LENGTH = 2;
    public static final String RESPONSE_DO_NOT_HONOR = "05";
    public static final int ACQUIRER_CODE_LENGTH = 11;
    public static final String RESPONSE_PICK_UP = "07";
    public static final int SETTLE_BATCH_LENGTH = 6;
    public static final String RESPONSE_RECONCILE_ERROR = "95";
    public static final int CARD_TYPE_LENGTH = 2;
    public static final String RESPONSE_SYSTEM_ERROR = "96";
    public static final int INSTALMENT_PERIOD_LENGTH = 3;
    public static final String RESPONSE_ROUTING_ERROR = "92";
    public static final int CAPTURE_CODE_LENGTH = 2;
    /**
     * OPTION_BIT_n is 1 << n, so options combine with |. For example, OPTION_BIT_0 | OPTION_BIT_2
     * is 5, (flags & OPTION_BIT_2) != 0 tests one option, and OPTION_NONE (0) means none is set.
     */
    public static final int OPTION_NONE = 0;
    public static final int REMARK_LENGTH = 20;
    public static final int OPTION_BIT_0 = 1;
    public static final int FORWARD_CODE_LENGTH = 11;
    public static final int OPTION_BIT_1 = 2;
    public static final int ISSUER_CODE_LENGTH = 11;
    public static final int OPTION_BIT_2 = 4;
    public static final int ORIGINAL_RRN_LENGTH = 12;
    public static final int OPTION_BIT_3 = 8;
    public static final int ORIGINAL_DATE_LENGTH = 4;
    public static final int OPTION_BIT_4 = 16;

    /**
     * Its callbacks carry no reader state beyond the second counter passed to onProgress.
     */
    public interface ReaderStateListener {
        void onProgress(int secondCounter);
        void onStart();

    }

}
