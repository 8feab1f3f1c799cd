/*
 * Shared constants: tag names as hex text, ready for the hex parsing in EmvCardData's lookups,
 * plus byte codes and int kinds. Declaration order does not follow value order, because the CODE
 * and KIND constants are interleaved.
 */
package app.emv3;

public class EmvTags {
    /**
     * Together with TAG_DF01 to TAG_DF04 below, these cover DF01 through DF0F.
     */
    public static final String TAG_DF05 = "DF05";
    public static final String TAG_DF06 = "DF06";
    public static final String TAG_DF07 = "DF07";
    public static final String TAG_DF08 = "DF08";
    public static final String TAG_DF09 = "DF09";
    public static final String TAG_DF0A = "DF0A";
    public static final String TAG_DF0B = "DF0B";
    public static final String TAG_DF0C = "DF0C";
    public static final String TAG_DF0D = "DF0D";
    public static final String TAG_DF0E = "DF0E";
    public static final String TAG_DF0F = "DF0F";

    /**
     * TAG_9F71 is the same tag that EmvCardData.load builds around the whole card data.
     */
    public static final String TAG_9F71 = "9F71";
    public static final String TAG_9F72 = "9F72";
    public static final String TAG_9F73 = "9F73";

    /**
     * Negative values are how Java holds bytes above 0x7F; e.g. -48 is the bit pattern 0xD0, since
     * 256 - 48 = 208.
     */
    public static final byte CODE_N48 = -48;
    public static final byte CODE_N47 = -47;
    public static final byte CODE_N46 = -46;
    public static final byte CODE_N45 = -45;
    public static final byte CODE_N44 = -44;
    public static final byte CODE_N43 = -43;
    public static final byte CODE_N42 = -42;
    public static final byte CODE_N41 = -41;
    public static final byte CODE_N40 = -40;
    public static final byte CODE_N39 = -39;
    public static final byte CODE_N38 = -38;
    public static final byte CODE_N37 = -37;

    /**
     * KIND values run 0 to 19, with 108 and 109 placed between 13 and 14. The CODE run from -48 to
     * -24 skips -32, -28 and -27.
     */
    public static final int KIND_0 = 0;
    public static final byte CODE_N36 = -36;
    public static final int KIND_1 = 1;
    public static final byte CODE_N35 = -35;
    public static final int KIND_2 = 2;
    public static final byte CODE_N34 = -34;
    public static final int KIND_3 = 3;
    public static final byte CODE_N33 = -33;
    public static final int KIND_4 = 4;
    public static final byte CODE_N31 = -31;
    public static final int KIND_5 = 5;
    public static final byte CODE_N30 = -30;
    public static final int KIND_6 = 6;
    public static final byte CODE_N29 = -29;
    public static final int KIND_7 = 7;
    public static final byte CODE_N26 = -26;
    public static final int KIND_8 = 8;
    public static final byte CODE_N25 = -25;
    public static final int KIND_9 = 9;
    public static final byte CODE_N24 = -24;
    public static final int KIND_10 = 10;
    /**
     * 113 is 0x71, the lone positive CODE among the negative run. CODE_N96 to CODE_N90 follow as
     * 0xA0 to 0xA6.
     */
    public static final byte CODE_113 = 113;
    public static final int KIND_11 = 11;
    public static final byte CODE_N96 = -96;
    public static final int KIND_12 = 12;
    public static final byte CODE_N95 = -95;
    public static final int KIND_13 = 13;
    public static final byte CODE_N94 = -94;
    public static final int KIND_108 = 108;
    public static final byte CODE_N93 = -93;
    public static final int KIND_109 = 109;
    public static final byte CODE_N92 = -92;
    public static final int KIND_14 = 14;
    public static final byte CODE_N91 = -91;
    public static final int KIND_15 = 15;
    public static final byte CODE_N90 = -90;
    public static final int KIND_16 = 16;
    /**
     * CODE_1 to CODE_3 equal KIND_1 to KIND_3 in value, so a bare number can't show which group it
     * came from.
     */
    public static final byte CODE_1 = 1;
    public static final int KIND_17 = 17;
    public static final byte CODE_2 = 2;
    public static final int KIND_18 = 18;
    public static final byte CODE_3 = 3;
    public static final int KIND_19 = 19;

    public static final String TAG_DF01 = "DF01";
    public static final String TAG_DF02 = "DF02";
    public static final String TAG_DF03 = "DF03";
    public static final String TAG_DF04 = "DF04";
}
