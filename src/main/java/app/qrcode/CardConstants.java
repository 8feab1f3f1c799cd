/*
 * Defines byte and int codes shared across the program: function codes, flag and bit masks, result
 * and error values, and small size limits.
 */
package app.qrcode;

public class CardConstants {
	public static final byte FUNC_LOAD_LOG=0x0B;
	/**
	 * As a signed byte this is -103, the value ProtocolMapper.toFunctionCode returns for unmapped
	 * types. The other FUNC_ values, apart from 0x64 and 0x65, equal the literals that method
	 * returns for their types.
	 */
	public static final byte FUNC_DEFAULT=(byte)0x99;
	public static final byte FUNC_PREAUTH=0x03;
	public static final byte FUNC_BALANCE=0x31;
	public static final byte FUNC_SALE=0x00;
	public static final byte FUNC_EC_BALANCE=0x67;
	public static final byte FUNC_EC_LOAD=0x60;
	public static final byte FUNC_EC_NOT_BIND=0x62;
	public static final byte FUNC_EC_LOAD_CASH=0x63;
	public static final byte FUNC_CODE_64=0x64;
	public static final byte FUNC_CODE_65=0x65;
	public static final byte FUNC_EC_VOID_LOAD_CASH=0x17;
	public static final byte FLAG_NONE=0x00;
	public static final byte FLAG_01=0x01;
	public static final byte FLAG_02=0x02;
	public static final byte FLAG_04=0x04;
	public static final byte FLAG_10=0x10;
	public static final byte FLAG_20=0x20;
	/**
	 * Read as int these three are -3, -2 and -1. RET_ERROR and ERROR_1 also hold -1, and ERROR_2
	 * and ERROR_3 repeat -2 and -3, so a check against one name also matches the others.
	 */
	public static final int RESULT_ERROR=0xFFFFFFFD;
	public static final int RESULT_FALLBACK=0xFFFFFFFE;
	public static final int RESULT_FAIL=0xFFFFFFFF;
	public static final int RESULT_SUCC=0x00000000;
	public static final int RESULT_ACCEPT=0x00000001;
	public static final int RESULT_REJECT=0x00000002;
	public static final int RET_OK=0x00000000;
	public static final int RET_ERROR= 0xFFFFFFFF;
    /**
     * These are the ASCII codes of '0' and '1'. They are not final, so any code can reassign them
     * for every user.
     */
    public static  int CHAR_ZERO = 0x30;
    public static  int CHAR_ONE = 0x31;
    public static final int VALUE_TRUE = 0x01;
    public static final int VALUE_FALSE = 0x00;
    public static final int BLOCK_SIZE = 0x10;
    public static final int MAX_LENGTH = 0x100;
    /**
     * 248, which is eight below MAX_LENGTH's 256.
     */
    public static final int MAX_DATA_LENGTH = 0xF8;
    public static final int BUFFER_SIZE = 0x100;
    public static final byte BIT_1 = 0x01;
    public static final byte BIT_2 = 0x02;
    public static final byte BIT_3 = 0x04;
    public static final byte BIT_4 = 0x08;
    public static final byte BIT_5 = 0x10;
    public static final byte BIT_6 = 0x20;
    public static final byte BIT_7 = 0x40;
    /**
     * As a byte this is -128, and it stays -128 when widened to int. Test the bit with (b & BIT_8)
     * != 0 rather than comparing a value to 0x80.
     */
    public static final byte BIT_8 = (byte) 0x80;
    public static final byte SWITCH_OFF = 0x00;
    public static final byte SWITCH_ON = 0x01;
    public static final byte BYTE_09 = 0x09;
    public static final byte BYTE_31 = 0x31;
    public static final byte BYTE_40 = 0x40;
    public static final byte BYTE_66 = 0x66;
    public static final byte BYTE_21 = 0x21;
    public static final byte BYTE_50 = 0x50;
    public static final byte BYTE_00 = 0x00;
    public static final byte FUNC_PBOC_LOG = 0x0A;
    /**
     * ERROR_1 through ERROR_10 are -1 through -10 in order.
     */
    public static final int ERROR_1 = 0xFFFFFFFF;
    public static final int ERROR_2 = 0xFFFFFFFE;
    public static final int ERROR_3 = 0xFFFFFFFD;
    public static final int ERROR_4 = 0xFFFFFFFC;
    public static final int ERROR_5 = 0xFFFFFFFB;
    public static final int ERROR_6 = 0xFFFFFFFA;
    public static final int ERROR_7 = 0xFFFFFFF9;
    public static final int ERROR_8 = 0xFFFFFFF8;
    public static final int ERROR_9 = 0xFFFFFFF7;
    public static final int ERROR_10 = 0xFFFFFFF6;



    public static final byte LEVEL_3 = 0x03;
    public static final byte LEVEL_2 = 0x02;
    public static final byte LEVEL_1 = 0x01;
    public static final byte LEVEL_0 = 0x00;
    public static final int MODE_0 = 0x00;
    public static final int MODE_1 = 0x01;
    public static final int MODE_2 = 0x02;
    public static final int STATE_0 = 0x00;
    public static final int STATE_1 = 0x01;
    public static final int DEFAULT_INDEX = 0x00;
}
