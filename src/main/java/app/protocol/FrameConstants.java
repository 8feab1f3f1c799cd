/*
 * Named byte and int constants for the frame protocol; each byte name carries the hex of its
 * value, and values above 0x7F are stored as negative two's-complement bytes, so CODE_DD holds
 * -35, which is 0xDD read as unsigned.
 */
package app.protocol;

public class FrameConstants {
    public static final byte CODE_01 = 1;
    public static final byte CODE_04 = 4;
    public static final byte CODE_03 = 3;
    public static final byte CODE_10 = 16;
    public static final byte CODE_11 = 17;
    public static final byte CODE_12 = 18;
    public static final byte CODE_13 = 19;
    public static final byte CODE_14 = 20;
    public static final byte CODE_15 = 21;

    /**
     * Stored as the signed byte -116; an int 0x8C compared with this constant is not equal, so
     * comparisons must be byte to byte.
     */
    public static final byte CODE_8C = -116;
    public static final byte CODE_AF = -81;
    public static final byte CODE_BE = -66;
    public static final byte CODE_BD = -67;
    public static final byte CODE_CC = -52;
    public static final byte CODE_DB = -37;
    public static final byte CODE_DC = -36;
    /**
     * Frame2.computeChecksum adds the flags byte and one only when kind equals this value.
     */
    public static final byte CODE_DD = -35;
    public static final byte CODE_EE = -18;
    public static final byte CODE_F2 = -14;
    public static final byte CODE_F8 = -8;
    public static final byte CODE_F9 = -7;
    public static final byte CODE_FA = -6;
    public static final byte CODE_FB = -5;
    public static final byte EXT_CODE_20 = 32;
    /**
     * Same value as CODE_04, so both cannot label cases in one switch statement.
     */
    public static final byte EXT_CODE_04 = 4;
    public static final byte EXT_CODE_21 = 33;
    public static final byte CODE_D0 = -48; // 0xd0
    public static final byte CODE_E0 = -32; // 0xe0

    public static final byte TAG_02 = 2;
    public static final byte TAG_03 = 3;
    public static final byte TAG_A0 = -96;
    public static final byte TAG_B0 = -80;
    public static final byte TAG_A1 = -95;
    public static final byte TAG_B1 = -79;
    public static final byte TAG_A2 = -94;
    public static final byte TAG_B2 = -78;
    public static final byte TAG_C2 = -62;
    public static final byte TAG_A3 = -93;
    public static final byte TAG_B3 = -77;
    public static final byte MARK_22 = 34;
    public static final byte MARK_26 = 38;
    /**
     * MARK_41 and MODE_41, MARK_42 and MODE_42 are equal pairs, as are TAG_A0 and MARK_A0, and
     * TAG_03 and CODE_03.
     */
    public static final byte MARK_41 = 65;
    public static final byte MARK_42 = 66;
    public static final byte MODE_40 = 64;
    public static final byte MODE_41 = 65;
    public static final byte MODE_42 = 66;
    public static final byte MODE_43 = 67;
    public static final byte MARK_A0 = -96;
    public static final byte MARK_8A = -118;
    public static final byte MARK_8B = -117;
    public static final byte MARK_E9 = -23;

    /**
     * Kept as int; 160 does not fit a signed byte and would wrap to -96.
     */
    public static final int VALUE_103 = 103;
    public static final int VALUE_54 = 54;
    public static final int VALUE_160 = 160;
}
