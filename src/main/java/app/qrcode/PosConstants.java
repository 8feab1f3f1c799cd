/*
 * Defines the numeric codes this program exchanges with a device, mostly as nested enums. Most of
 * them keep an int or byte code, set through a private constructor and read back through getCode,
 * which narrows it to a byte. A few go the other way, turning a received byte or string into a
 * constant through fromCode or fromString, and some add a text description or message. Enums
 * without a code field are known only by name or ordinal, so their declaration order matters to
 * anything that stores ordinals. ErrorCode.getMessage reads the static DeviceApi.locale on every
 * call.
 */
package app.qrcode;

import java.util.Locale;

public class PosConstants {
    /**
     * CHAR_0 through CHAR_8 rise in steps of one from 0x3030. CHAR_4_ALT has the same value as
     * CHAR_4, so a switch over these ints cannot list both as case labels.
     */
    public static final int CHAR_0 = 0x3030;
    public static final int CHAR_1 = 0x3031;
    public static final int CHAR_2 = 0x3032;
    public static final int CHAR_3 = 0x3033;
    public static final int CHAR_4 = 0x3034;
    public static final int CHAR_5 = 0x3035;
    public static final int CHAR_6 = 0x3036;
    public static final int CHAR_7 = 0x3037;
    public static final int CHAR_8 = 0x3038;
    public static final int CHAR_4_ALT = 0x3034;

    /**
     * All four constants are declared without arguments, so they use the no-argument constructor
     * and code keeps its default 0. getCode therefore returns 0 for each of them unless a caller
     * assigns the public, non-final field.
     */
    public enum ScanResult {
        SCAN_SUCESS,
        SCAN_TIMEOUT,
        SCAN_FAIL,
        SCAN_CANCEL;

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private ScanResult(int value) {
            this.code = value;
        }

        private ScanResult() {
        }
    }

    /**
     * As in ScanResult, every constant here uses the no-argument constructor, so code starts at 0
     * for all four and getCode returns 0.
     */
    public enum PinPromptResult {
        INPUT_PIN,
        BUTTON_OK,
        BUTTON_CANCEL,
        FAIL;

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private PinPromptResult(int value) {
            this.code = value;
        }

        private PinPromptResult() {
        }
    }

    public enum KeyType2 {
        /**
         * Unlike the other coded enums in this class, code is final here, so the values 0x00 to
         * 0x04 cannot be reassigned after construction.
         */
        MAINKEY(0x00), PINKEY(0x01), MACKEY(0x02), TRACKKEY(0x03), IPEK(0x04);

        public byte getCode() {
            return (byte) code;
        }

        public final int code;

        private KeyType2(int value) {
            this.code = value;
        }
    }

    public enum KeyScheme {
        MKSK(0x00), DUKPT(0x01), DUKPTANDKSN(0x02), DUKPT_AES(0x03);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private KeyScheme(int value) {
            this.code = value;
        }
    }

    public enum KeyUsage {
        MASTERKEY(0x00),
        PINKEY(0x01),
        DATAKEY(0x02);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private KeyUsage(int value) {
            this.code = value;
        }
    }

    public enum CipherMode {
        ECB(0x00),
        CBC(0x01);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private CipherMode(int value) {
            this.code = value;
        }
    }

    public enum CryptoDirection {
        ENCRYPT(0x00),
        DECRYPT(0x01);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private CryptoDirection(int value) {
            this.code = value;
        }
    }

    public enum KeyPurpose {
        /**
         * The code is stored as a byte already, so getCode returns it without a narrowing cast.
         */
        PIN((byte) 0x01),
        MAC((byte) 0x02),
        TDK((byte) 0x03);

        public byte getCode() {
            return code;
        }

        public byte code;

        private KeyPurpose(byte value) {
            this.code = value;
        }
    }

    public enum CardAuthResult {
        OFFLINE_ACCEPT((byte) 0x01),
        ONLINE((byte) 0x02),
        REJECT((byte) 0x03),
        FAIL((byte) 0x04),
        /**
         * As a signed byte 0x99 is -103. fromCode sends any byte other than 0x01 to 0x04 to
         * UNKNOW, 0x99 included, so each of the five constants survives a getCode/fromCode round
         * trip.
         */
        UNKNOW((byte) 0x99);

        public byte getCode() {
            return code;
        }

        public byte code;

        private CardAuthResult(byte value) {
            this.code = value;
        }

        public static CardAuthResult fromCode(byte code) {
            switch (code) {
                case 0x01:
                    return OFFLINE_ACCEPT;
                case 0x02:
                    return ONLINE;
                case 0x03:
                    return REJECT;
                case 0x04:
                    return FAIL;
                default:
                    return UNKNOW;
            }
        }
    }

    public enum CvmType {
        ONLINE_PIN_AUTH((byte) 0x01),
        OFFLINE_PIN_AUTH((byte) 0x02),
        CREDENTIAL_AUTH((byte) 0x03),
        IC_FALL_BACK((byte) 0x04);

        public byte getCode() {
            return code;
        }

        public byte code;

        private CvmType(byte value) {
            this.code = value;
        }

        /**
         * Any byte outside 0x01 to 0x04, for example 0x00 or 0x05, yields null here rather than a
         * fallback constant, so a caller must check the result before calling getCode on it.
         */
        public static CvmType fromCode(byte code) {
            switch (code) {
                case 0x01:
                    return ONLINE_PIN_AUTH;
                case 0x02:
                    return OFFLINE_PIN_AUTH;
                case 0x03:
                    return CREDENTIAL_AUTH;
                case 0x04:
                    return IC_FALL_BACK;
                default:
                    return null;
            }
        }
    }

    public enum ProcessStatus {
        CANCEL(0x00), COMPLETE(0x01), ERROR(0x02), OFFLINE_AUTH(0x03);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private ProcessStatus(int value) {
            this.code = value;
        }
    }

    public enum MemoryType {

        /**
         * This is the only coded enum here whose getCode returns the int unchanged instead of
         * narrowing it to a byte.
         */
        RAM(0x00), 			//读写
        ROM(0x01),          //只读

        CLEAR_RAM(0x02),    //清除 RAM
        CLEAR_ROM(0x03);    //清除 ROM

        public int getCode() {
            return this.code;
        }

        public int code;

        private MemoryType(int _code) {
            this.code = _code;
        }
    }

    public enum TransactionType {
        /**
         * These constants carry no code, so they are identified only by name and ordinal, and
         * inserting a constant shifts the ordinal of every later one.
         */
        FUNC_BALANCE, FUNC_SALE, FUNC_PREAUTH, FUNC_AUTHSALE, FUNC_AUTHSALEOFF, FUNC_AUTHSETTLE, FUNC_ADDTO_PREAUTH,
        FUNC_REFUND, FUNC_VOID_SALE, FUNC_VOID_AUTHSALE, FUNC_VOID_AUTHSETTLE, FUNC_VOID_PREAUTH, FUNC_VOID_REFUND,
        FUNC_OFFLINE, FUNC_ADJUST,	//调账功能
        FUNC_EP_LOAD,               //圈存查余
        FUNC_EP_PURCHASE,           //消费
        FUNC_CASH_EP_LOAD,          //现金圈存
        FUNC_NOT_BIND_EP_LOAD,      //非绑定圈存
        FUNC_INSTALMENT,            //分期付款
        FUNC_VOID_INSTALMENT,       //撤消分期付款
        FUNC_BONUS_IIS_SALE,        //IIS积分消费
        FUNC_VOID_BONUS_IIS_SALE,   //IIS撤销积分消费
        FUNC_BONUS_ALLIANCE,        //联盟卡积分消费
        FUNC_VOID_BONUS_ALLIANCE,   //联盟卡撤销积分消费
        FUNC_ALLIANCE_BALANCE,		//联盟卡查余
        FUNC_ALLIANCE_REFUND,		//联盟卡退货

        FUNC_INTEGRALSIGNIN,		//联盟卡积分

        FUNC_QPBOC,                 //QPBOC
        FUNC_EC_PURCHASE,

        //电子现金圈存、签认撤消，电子现金现金圈存、电子现金标记位写锁
        FUNC_EC_LOAD,
        FUNC_EC_LOAD_CASH,
        FUNC_EC_NOT_BIND_OUT,
        FUNC_EC_NOT_BIND_IN,
        FUNC_EC_VOID_LOAD_CASH,
        //电子现金直接退货
        FUNC_EC_REFUND,
        //准支付交易
        FUNC_EC_BALANCE,

        //预约消费
        FUNC_APPOINTMENT_SALE,
        FUNC_VOID_APPOINTMENT_SALE,
        //磁条卡充值/开户
        FUNC_MAG_LOAD_CASH,		//磁条卡充值
        FUNC_MAG_LOAD_ACCOUNT,	//磁条卡开户

        //电话单交易
        FUNC_PHONE_SALE,
        FUNC_VOID_PHONE_SALE,
        FUNC_REFUND_PHONE_SALE,
        FUNC_PHONE_PREAUTH,
        FUNC_VOID_PHONE_PREAUTH,
        FUNC_PHONE_AUTHSALE,
        FUNC_PHONE_AUTHSALEOFF,
        FUNC_VOID_PHONE_AUTHSALE,

        //网上交易
        FUNC_PHONE_BALANCE,

        FUNC_ORDER_SALE,
        FUNC_VOID_ORDER_SALE,
        FUNC_ORDER_PREAUTH,
        FUNC_VOID_ORDER_PREAUTH,
        FUNC_ORDER_AUTHSALE,
        FUNC_VOID_ORDER_AUTHSALE,
        FUNC_ORDER_AUTHSALEOFF,

        FUNC_ORDER_REFUND,

        FUNC_EMV_SCRIPE,//发卡行脚本
        FUNC_EMV_REFUND,//脱机退货

        FUNC_PBOC_LOG,//交易日志
        FUNC_LOAD_LOG,//圈存日志

        FUNC_REVERSAL, // 冲正.
        FUNC_TC,//二次消费;

        FUNC_SETTLE,
        //增加的交易类型之前都需要在这里加上

        COUNTTRANSTYPECOUNT,
    }

    public enum TransactionResult {
        SUCC, ACCEPT, REJECT, ONLINE, FAIL,
        FALLBACK
    }

    public enum ErrorCode {
        NOERROR, CMDNOTSUPPORT, PARAMSERR, DATALENERR, PARSEDATAERR, LRCDATAERR, OTHERERR, TIMEOUT,
        STATUS,CONNFAIL,CONNDISCONNECT,CANCEL;

        public String getMessage() {
            // Locale.equals compares language, country, variant and extensions, so a locale such
            // as en_US is not equal to Locale.ENGLISH and takes the else branch. For example,
            // TIMEOUT yields "TIMEOUT" under exactly Locale.ENGLISH but "Receive timeout" under
            // en_US or any other locale.
            if (DeviceApi.locale.equals(Locale.ENGLISH)) {
                return  this.name();
            } else {
                if (this == ErrorCode.CANCEL) {
                    return "Canceled";
                } else if (this == ErrorCode.CMDNOTSUPPORT) {
                    return "Command is not supported";
                } else if (this == ErrorCode.CONNDISCONNECT) {
                    return "Device is not connected";
                } else if (this == ErrorCode.CONNFAIL) {
                    return  "Connection failed";
                } else if (this == ErrorCode.TIMEOUT) {
                    return "Receive timeout";
                } else {
                    return this.name();
                }
            }
        }
    }


    public enum CardDecision {
        /**
         * getCode narrows to a signed byte, so GOTOSTRIPE gives -2 and FAIL gives -1. A received
         * byte therefore has to be compared with getCode(), because a comparison such as b == 0xFE
         * checks against the int 254 and is never true for a byte.
         */
        SUCC(0x01), GAC2_AAC(0x02), GOTOONLINE(0x03), REJECT(0x04), GOTOSTRIPE(0xFE), FAIL(0xFF);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private CardDecision(int value) {
            this.code = value;
        }
    }

    public enum KeyLoadType {
        WORKKEYLOAD(0x00),
        MAINKEYLOAD(0x01),
        KEKLOAD(0x02),
        /**
         * Through the byte cast, DEFAULT's getCode returns -1.
         */
        DEFAULT(0xFF);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private KeyLoadType(int value) {
            this.code = value;
        }
    }

    public enum CardReadType {

        USERCACEL(((byte) 0x00)),
        MAGCARD(((byte) 0x01)),
        ICCARD(((byte) 0x02)),
        RFID(((byte) 0x03)),
        FORCEIC(((byte) 0x04)),
        TIMEOVER(((byte) 0x05)),
        CHECKERR(((byte) 0x06)),
        LRC_ERR(((byte) 0x0A)),
        PARITY_ERR(((byte) 0x0C));

        public byte code;

        private CardReadType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * No branch covers LRC_ERR or PARITY_ERR, so those two return their constant names,
         * "LRC_ERR" and "PARITY_ERR".
         */
        public String getDescription() {
            if (this == USERCACEL) {
                return "User Cancel";
            } else if (this == MAGCARD) {
                return "Magnetic stripe cards";
            } else if (this == ICCARD) {
                return "IC Card";
            } else if (this == RFID) {
                return "RIID Card";
            } else if (this == FORCEIC) {
                return "Mandatory use of IC cards";
            } else if (this == TIMEOVER) {
                return "Timeout";
            } else if (this == CHECKERR) {
                return "Check error";
            } else {
                return this.name();
            }
        }
    }

    public enum ResponseCode {
        SUCC,ERRPOR_PARAM,ERROR_CMD,ERROR_STATUS;

        /**
         * Matching uses exact string equality, so "0", " 00" or an empty string fall through to
         * ERROR_STATUS like any other unmatched value. A null code throws NullPointerException at
         * the first equals call.
         */
        public static ResponseCode fromString(String code) {
            if (code.equals("00")) {
               return SUCC;
            } else if (code.equals("01")) {
                return ERRPOR_PARAM;
            } else if (code.equals("02")) {
                return ERROR_CMD;
            } else {
                return ERROR_STATUS;
            }
        }

        public String getDescription() {
            switch(this) {
                case SUCC:
                    return "Success";
                case ERRPOR_PARAM:
                    return "Parameter error";
                case ERROR_CMD:
                    return "Command failed";
                case ERROR_STATUS:
                    return "Illegal command sequence";
            }

            // The switch names every constant but has no default, so Java needs this return after
            // it. It is reached only for a constant that has no case.
            return "";
        }

    }

    public enum UpgradeStage {
        BEGIN,UPDATEING,END;

        /**
         * fromCode inverts getCode by subtracting one from the code and indexing values(): 2
         * becomes index 1, which is UPDATEING. A code of 0, a code above 3, or a negative byte
         * throws ArrayIndexOutOfBoundsException.
         */
        public static UpgradeStage fromCode(byte code) {
            return UpgradeStage.values()[code-1];
        }

        /**
         * The code is the ordinal plus one, so BEGIN, UPDATEING and END give 1, 2 and 3.
         * Reordering or inserting constants changes these codes and what fromCode returns.
         */
        public byte getCode() {
            return (byte)(this.ordinal() + 1);
        }

        public String getDescription() {
            switch(this) {
                case END:
                    return "Completed";
                case UPDATEING:
                    return "Upgrading";
                case BEGIN:
                    return "Ready to upgrade";
                default:
                    return "";
            }
        }

    }

    public enum LoadError {
        CANCEL, FILENOTFOUND, OTHERERROR;

    }

    public enum KeyIndex {
        /**
         * For every constant the code equals its ordinal, from INDEX0 = 0 to INDEX9 = 9.
         */
        INDEX0(0x00), INDEX1(0x01), INDEX2(0x02), INDEX3(0x03), INDEX4(0x04),
        INDEX5(0x05), INDEX6(0x06), INDEX7(0x07), INDEX8(0x08), INDEX9(0x09);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private KeyIndex(int value) {
            this.code = value;
        }
    }

    public enum WaitResult {
        OK(0x00),
        TIMEOUT(0x02),
        CANCEL(0x06);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private WaitResult(int value) {
            this.code = value;
        }
    }

    public enum SleepMode {
        POWEROFF(0x01),
        SUSPEND(0x02);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private SleepMode(int value) {
            this.code = value;
        }
    }

    public enum YesNo {
        NO(0x30), YES(0x31);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private YesNo(int value) {
            this.code = value;
        }
    }

    public enum PartialMode {
        /**
         * The codes do not follow declaration order (FULL is 0x06, PART is 0x01), so the ordinal
         * cannot stand in for the code.
         */
        FULL(0x06), PART(0x01);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private PartialMode(int value) {
            this.code = value;
        }
    }

    public enum AccessPolicy {
        FORBIT(0x00), PERMIT(0x01);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private AccessPolicy(int value) {
            this.code = value;
        }
    }

    public enum BlackListAction {
        /**
         * BlackListAction and AppointmentListAction use identical codes 0x01 to 0x05, so a code
         * byte alone does not show which of the two enums it came from.
         */
        CLEAR(0x01), ADD(0x02), DELETE(0x03), READLIST(0x04), READAPPOINT(0x05);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private BlackListAction(int value) {
            this.code = value;
        }
    }

    public enum AppointmentListAction {
        CLEAR(0x01), ADD(0x02), DELETE(0x03), READLIST(0x04), READAPPOINT(0x05);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private AppointmentListAction(int value) {
            this.code = value;
        }
    }

    public enum SwipeMode {
        /**
         * SwipeCount and TrackMode reuse the codes 0x01 and 0x02 that SIGNALE and DOUBLE have
         * here.
         */
        SIGNALE(0x01), DOUBLE(0x02), DOUBLEMAG(0x03), SIGNALEMAG(0x04);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private SwipeMode(int value) {
            this.code = value;
        }
    }

    public enum SwipeCount {
        SIGNALE(0x01), DOUBLE(0x02);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private SwipeCount(int value) {
            this.code = value;
        }
    }

    public enum KeyKind {
        KEK(0x00), MAINKEY(0x01), PLAINTEXT(0x02), KEK_SN(0x03),KEK_FIXED(0x04),
        KEK_DXY_TEST(0x05),KEK_DXY_PRODUCE(0x06),KEK_SM(0x07);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private KeyKind(int value) {
            this.code = value;
        }
    }

    public enum TrackMode {
        SIGNALE(0x01), DOUBLE(0x02);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private TrackMode(int value) {
            this.code = value;
        }
    }

    public enum MacAlgorithm {
        /**
         * Each _DUCKPT code is 0x64 above its plain counterpart; for example ENCRYPTION_MAC_X919
         * is 0x0c, and 0x0c + 0x64 gives 0x70 for ENCRYPTION_MAC_X919_DUCKPT. The same holds for
         * UPAY, X99 and XOR.
         */
        UCB(0x00), X99(0x01), EBC(0x02),ENCRYPTION_MAC_UPAY(0x0a),
        ENCRYPTION_MAC_X99(0x0b),ENCRYPTION_MAC_X919(0x0c),ENCRYPTION_MAC_XOR(0x0d),
        ENCRYPTION_MAC_UPAY_DUCKPT(0x6e),ENCRYPTION_MAC_X99_DUCKPT(0x6f),ENCRYPTION_MAC_X919_DUCKPT(0x70),ENCRYPTION_MAC_XOR_DUCKPT(0x71);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private MacAlgorithm(int value) {
            this.code = value;
        }
    }

    public enum MaskMode {
        NOMASK(0), MASK(0x01);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private MaskMode(int value) {
            this.code = value;
        }
    }

    public enum TrackFormat {
        /**
         * COMBINED 0x06 is TRACK2 0x02 OR TRACK3 0x04, and each _N variant adds bit 0x10 on top of
         * its base; for example TRACK3_N is 0x04 | 0x10 = 0x14.
         */
        TRACK2(0x02), TRACK3(0x04), COMBINED(0x06), TRACK2_N(0x12), TRACK3_N(0x14), COMBINED_N(0x16);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private TrackFormat(int value) {
            this.code = value;
        }
    }

    public enum CardMedium {
        /**
         * The codes combine bits: MAGCARD 0x01, IC 0x02 and RFID 0x04. So COMBINED 0x03 = 0x01 |
         * 0x02, IC_RFID 0x06 = 0x02 | 0x04, and MAG_IC_RFID 0x07 sets all three.
         */
        MAGCARD(0x01),
        IC(0x02),
        COMBINED(0x03),
        RFID(0x04),
        MAG_RFID(0x05),
        IC_RFID(0x06),
        MAG_IC_RFID(0x07);

        public byte getCode() {
            return (byte) code;
        }

        public int code;

        private CardMedium(int value) {
            this.code = value;
        }
    }

    public enum ConnectionType {
        /**
         * These constants carry no code, so they are known only by name and ordinal.
         */
        BLUETOOTH, AUDIO, BLE, HID, SERIAL_PORT;
    }
}
