/*
 * Holds public static final byte and int values that the rest of the package can refer to by name.
 * Each name spells its own value, hex digits for bytes and decimal for ints, so a name says
 * nothing beyond the number it holds. Byte fields keep the signed Java form of the hex value. A
 * value that appears more than once gets a numeric suffix, so every field name stays unique. There
 * are no methods, instances or mutable state.
 */
package usbserial;

/**
 * 字节与整型常量表，按取值命名
 */
public class SerialConstants {
    /**
     * Java bytes are signed, so a hex value from 0x80 up is stored as that value minus 256: 0xF9
     * is 249, and 249 - 256 gives -7.
     */
    public static final byte BYTE_F9 = -7;
    /**
     * INT_2 here and INT_2_2, INT_2_3 and INT_2_4 below all hold 2, so choosing one over another
     * changes no behaviour.
     */
    public static final int INT_2 = 2;
    public static final byte BYTE_FA = -6;
    public static final int INT_0 = 0;
    public static final byte BYTE_FB = -5;
    public static final int INT_1 = 1;
    /**
     * Hex values up to 0x7F fit a signed byte unchanged, so BYTE_20 is simply 32.
     */
    public static final byte BYTE_20 = 32;
    public static final int INT_2_2 = 2;
    public static final byte BYTE_04 = 4;
    public static final int INT_1_2 = 1;
    public static final byte BYTE_21 = 33;
    public static final int INT_2_3 = 2;
    public static final byte BYTE_41 = 65;
    public static final int INT_3 = 3;
    public static final byte BYTE_42 = 66;
    public static final int INT_0_2 = 0;
    public static final byte BYTE_40 = 64;
    public static final int INT_1_3 = 1;
    /**
     * The _2 suffix only marks a repeat: BYTE_41_2 and BYTE_41 both hold 65.
     */
    public static final byte BYTE_41_2 = 65;
    public static final int INT_2_4 = 2;
    public static final byte BYTE_42_2 = 66;
    public static final int INT_15 = 15;
    public static final byte BYTE_43 = 67;
    public static final byte BYTE_04_2 = 4;
    public static final byte BYTE_46 = 70;
    public static final byte BYTE_03 = 3;
    public static final byte BYTE_A0 = -96;
    public static final byte BYTE_01 = 1;
    public static final byte BYTE_60 = 96;
    public static final byte BYTE_00 = 0;
    public static final byte BYTE_69 = 105;
    public static final byte BYTE_A1 = -95;
    public static final byte BYTE_8A = -118;
    public static final byte BYTE_D8 = -40;
    public static final byte BYTE_8B = -117;
    public static final byte BYTE_D1 = -47;
    public static final byte BYTE_E9 = -23;
    /**
     * BYTE_D1, BYTE_D1_2 and BYTE_D1_3 are all -47, the signed form of 0xD1, since 209 - 256 =
     * -47.
     */
    public static final byte BYTE_D1_2 = -47;
    public static final byte BYTE_90 = -112;
    public static final byte BYTE_D2 = -46;
    public static final byte BYTE_91 = -111;
    public static final byte BYTE_E1 = -31;
    public static final byte BYTE_92 = -110;
    public static final byte BYTE_03_2 = 3;
    public static final byte BYTE_93 = -109;
    public static final byte BYTE_04_3 = 4;
    public static final byte BYTE_94 = -108;
    public static final byte BYTE_05 = 5;
    public static final byte BYTE_95 = -107;
    public static final byte BYTE_B1 = -79;
    public static final byte BYTE_96 = -106;
    public static final byte BYTE_D2_2 = -46;
    public static final byte BYTE_01_2 = 1;
    public static final byte BYTE_97 = -105;
    public static final byte BYTE_F1 = -15;
    public static final byte BYTE_04_4 = 4;
    public static final byte BYTE_A5 = -91;
    public static final byte BYTE_D1_3 = -47;
    public static final byte BYTE_03_3 = 3;
    public static final byte BYTE_A6 = -90;
    public static final byte BYTE_D4 = -44;
    public static final byte BYTE_10 = 16;
    public static final byte BYTE_A7 = -89;
    public static final byte BYTE_D5 = -43;
    public static final byte BYTE_11 = 17;
    /**
     * The larger ints, 15, 54, 103 and 160, are named in decimal, unlike the hex-named bytes
     * around them.
     */
    public static final int INT_103 = 103;
    public static final byte BYTE_D6 = -42;
    public static final byte BYTE_12 = 18;
    public static final int INT_54 = 54;
    public static final byte BYTE_D7 = -41;
    public static final byte BYTE_13 = 19;
    /**
     * INT_160 is an int because 160 exceeds the signed byte maximum of 127; stored as a byte it
     * would be -96, the value BYTE_A0 already holds.
     */
    public static final int INT_160 = 160;
    public static final byte BYTE_DA = -38;
    public static final byte BYTE_14 = 20;
    public static final byte BYTE_02 = 2;
    public static final byte BYTE_1D = 29;
    public static final byte BYTE_15 = 21;
    public static final byte BYTE_03_4 = 3;
    public static final byte BYTE_01_3 = 1;
    public static final byte BYTE_F4 = -12;
    public static final byte BYTE_A0_2 = -96;
    public static final byte BYTE_11_2 = 17;
    public static final byte BYTE_F3 = -13;
    public static final byte BYTE_B0 = -80;
    public static final byte BYTE_02_2 = 2;
    public static final byte BYTE_E4 = -28;
    public static final byte BYTE_A1_2 = -95;
    public static final byte BYTE_08 = 8;
    public static final byte BYTE_E5 = -27;
    public static final byte BYTE_B1_2 = -79;
    public static final byte BYTE_BC = -68;
    public static final byte BYTE_A2 = -94;
    public static final byte BYTE_20_2 = 32;
    public static final byte BYTE_B2 = -78;
    public static final byte BYTE_2F = 47;
    public static final byte BYTE_C2 = -62;
    public static final byte BYTE_8C = -116;
    public static final byte BYTE_A3 = -93;
    public static final byte BYTE_AF = -81;
    public static final byte BYTE_B3 = -77;
    public static final byte BYTE_BD = -67;
    public static final byte BYTE_D0 = -48;
    public static final byte BYTE_CC = -52;
    public static final byte BYTE_E0 = -32;
    public static final byte BYTE_DB = -37;
    public static final int INT_1_4 = 1;
    public static final byte BYTE_DC = -36;
    public static final int INT_0_3 = 0;
    public static final byte BYTE_DD = -35;
    public static final int INT_0_4 = 0;
    public static final byte BYTE_EE = -18;
    public static final int INT_1_5 = 1;
    public static final byte BYTE_F2 = -14;
    public static final int INT_0_5 = 0;
    /**
     * Within 0x80 to 0xFF the signed values keep the hex order, so BYTE_F8 (-8) is one less than
     * BYTE_F9 (-7).
     */
    public static final byte BYTE_F8 = -8;
    public static final int INT_1_6 = 1;
}
