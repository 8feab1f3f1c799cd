/*
 * Holds the terminal's display text as mutable static strings shared by all callers, plus a lookup
 * of transaction and service type names. setLanguage stores the mode and calls
 * applyEnglishMessages, which rewrites the strings only when the mode isn't MODE_FIRST. Until then
 * the field initialisers apply.
 */
package app.emv3;

public class UiMessages {
    public final static int MODE_FIRST = 0;
    public final static int MODE_SECOND = 1;
    /**
     * Starts at MODE_SECOND, but that alone changes no text: the strings are rewritten only when
     * applyEnglishMessages runs.
     */
    public static int language = MODE_SECOND;

    /**
     * These arrays are public and mutable. getTypeName reads them on each call, so editing an
     * entry changes its results.
     */
    public static String[] transTypeNames = { "Sale", "Refund" ,"Cash","CashBack"};
    public static String[] serviceTypeNames = {"Goods", "Cash","CashBack","Service","Inquiry","Transfer","Payment","Admin","Deposit"};

    /**
     * Codes 0 to 3 map to transTypeNames at the same index, and codes 5 to 13 map to
     * serviceTypeNames at type - 5; e.g. 9 gives serviceTypeNames[4], "Inquiry". A code of 4, a
     * negative code or a larger one hits no case and returns the empty string.
     */
    public static String getTypeName(int type){
        String typeName = "";
        switch (type){
            case 2:
                typeName = transTypeNames[2];
                break;
            case 3:
                typeName = transTypeNames[3];
                break;
            case 1:
                typeName = transTypeNames[1];
                break;
            case 0:
                typeName = transTypeNames[0];
                break;
            // Case order is irrelevant: each case sets typeName once and breaks, so no case falls
            // through.
            case 12:
                typeName = serviceTypeNames[7];
                break;
            case 6:
                typeName = serviceTypeNames[1];
                break;
            case 7:
                typeName = serviceTypeNames[2];
                break;
            case 13:
                typeName = serviceTypeNames[8];
                break;
            case 5:
                typeName = serviceTypeNames[0];
                break;
            case 9:
                typeName = serviceTypeNames[4];
                break;
            case 11:
                typeName = serviceTypeNames[6];
                break;
            case 8:
                typeName = serviceTypeNames[3];
                break;
            case 10:
                typeName = serviceTypeNames[5];
                break;
        }
        return typeName;
    }

    /**
     * Initial texts, shown until applyEnglishMessages runs; that method never reassigns
     * AUTHORIZING.
     */
    public static String TRANSACTION_CANCEL = "Transaction Cancel";

    public static String CARD_TIMEOUT = "Detection Card Timeout";
    public static String TRANS_AMT_LABEL = "Trans Amt";
    public static String USER_CANCEL_EXIT = "User Cancle,Exit";
    public static String ENTER_TRANS_AMT = "Please enter Trans Amt";
    public static String AFFIRM = "Affirm";
    public static String TRANS_AMT_PROMPT = "Trans Amt :";
    public static String CASH_BACK_AMT_PROMPT = "Please enter cash back amt";

    public static String IC_CARD_TRANS = "IcCard Trans";
    public static String MAG_CARD_TRANS = "MagCard Trans";
    public static String PICC_CARD_TRANS = "PiccCard Trans";
    public static String MULTIPLE_CARDS = "Multiple cards , Present a single card";
    public static String PRESENT_CARD = "Present the card";
    public static String SEE_PHONE = "See Phone for Instructions";
    public static String INSERT_OR_SWIPE = "Please Insert or Swipe Card";
    public static String NOT_AUTHORIZED = "Not Authorized";
    public static String ONLINE_DECLINED = "Online Declined";
    public static String OFFLINE_DECLINED = "Offline Declined";

    public static String INSERT_CARD = "Please Insert Card";
    public static String CARD_READ_OK = "Card Rrad Ok,Remove Card";

    public static String PRESENT_CARD_AGAIN = "Present Card Again";
    /**
     * Leading and trailing spaces are part of the text, and applyEnglishMessages keeps them as
     * well.
     */
    public static String PROCESSING ="   Processing  ";
    public static String AUTHORIZING = "  Authorizing,Please Wait  ";
    public static String REMOVE_CARD = "   Remove card ";
    public static String PROCESSING_ERROR = "Processing error";
    public static String ENTER_PIN = "Please enter your PIN";
    public static String APPROVED = "Approved";
    /**
     * The string holds U+FFFD, the Unicode replacement character, between "Approved " and "C
     * Sign".
     */
    public static String APPROVED_SIGN = "Approved "+"\ufffd"+"C Sign";
    public static String ONLINE_APPROVED = "Online Approved";

    public static String TRY_OTHER_CARD = "Insert, Swipe or Try Another Card";
    public static String TERMINATION = "Transaction Termination";
    public static String ERROR_OTHER_CARD ="Error, Other Card";


    public static String BLANK_LINE = "                ";
    public static String TERMINATE = "    Terminate    ";
    public static String END_APPLICATION = "End Application";

    public static void applyEnglishMessages() {
        // With MODE_FIRST the method returns at once, so the strings keep whatever they held
        // before, including texts set by an earlier call.
        if (language != MODE_FIRST) {

            TRANSACTION_CANCEL = "Transaction Cancel";

            CARD_TIMEOUT = "Detection Card Timeout";
            TRANS_AMT_LABEL = "Trans Amt";
            USER_CANCEL_EXIT = "User Cancle,Exit";
            ENTER_TRANS_AMT = "Please enter Trans Amt";
            AFFIRM = "Affirm";
            TRANS_AMT_PROMPT = "Trans Amt :";
            CASH_BACK_AMT_PROMPT = "Please enter cash back amt";

            IC_CARD_TRANS = "IcCard Trans";
            MAG_CARD_TRANS = "MagCard Trans";
            PICC_CARD_TRANS = "PiccCard Trans";
            MULTIPLE_CARDS = "Multiple cards , Present a single card";
            PRESENT_CARD = "Present the card";
            // From here on, five values differ from the initialisers: SEE_PHONE, NOT_AUTHORIZED,
            // INSERT_CARD, PRESENT_CARD_AGAIN and TRY_OTHER_CARD; e.g. NOT_AUTHORIZED becomes
            // "DECLINED".
            SEE_PHONE = "SEE PHONE";
            INSERT_OR_SWIPE = "Please Insert or Swipe Card";
            NOT_AUTHORIZED = "DECLINED";
            ONLINE_DECLINED = "Online Declined";
            OFFLINE_DECLINED = "Offline Declined";

            INSERT_CARD = "Try another interface";
            CARD_READ_OK = "Card Rrad Ok,Remove Card";

            PRESENT_CARD_AGAIN = "SECOND TAP";
            PROCESSING ="   Processing  ";
            REMOVE_CARD = "   Remove card ";
            PROCESSING_ERROR = "Processing error";
            ENTER_PIN = "Please enter your PIN";
            APPROVED = "Approved";
            APPROVED_SIGN = "Approved "+"\ufffd"+"C Sign";
            ONLINE_APPROVED = "Online Approved";

            TRY_OTHER_CARD = "Transaction Error";
            TERMINATION = "Transaction Termination";
            ERROR_OTHER_CARD ="Error, Other Card";



            BLANK_LINE = "                ";
            TERMINATE = "    Terminate    ";
            END_APPLICATION = "End Application";
        }
    }

    /**
     * The value is stored before the messages are reapplied, so applyEnglishMessages sees the new
     * mode. Any int other than MODE_FIRST gets the same texts as MODE_SECOND.
     */
    public static void setLanguage(int language) {
        UiMessages.language = language;
        applyEnglishMessages();
    }


}
