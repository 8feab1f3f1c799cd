/*
 * Holds int constants, each named after the number it holds, plus two _B constants that repeat an
 * earlier value.
 */
package app.payment;

public class KeyCodes {
	public static final int KEY_0 = 0;

	public static final int KEY_1 = 1;
	public static final int KEY_27 = 27;
	public static final int KEY_32 = 32;
	/**
	 * Equal to KEY_32, so the two cannot both be case labels in one switch, because Java rejects
	 * duplicate case constants.
	 */
	public static final int KEY_32_B = 32;
	public static final int KEY_33 = 33;
	public static final int KEY_34 = 34;
	public static final int KEY_35 = 35;
	public static final int KEY_36 = 36;
	public static final int KEY_37 = 37;
	public static final int KEY_38 = 38;
	public static final int KEY_39 = 39;
	public static final int KEY_41 = 41;
	public static final int KEY_42 = 42;
	public static final int KEY_43 = 43;
	public static final int KEY_44 = 44;
	public static final int KEY_45 = 45;
	public static final int KEY_46 = 46;
	public static final int KEY_47 = 47;
	public static final int KEY_48 = 48;
	public static final int KEY_49 = 49;
	public static final int KEY_50 = 50;
	public static final int KEY_51 = 51;
	public static final int KEY_52 = 52;
	public static final int KEY_54 = 54;
	public static final int KEY_62 = 62;
	public static final int KEY_63 = 63;
	public static final int KEY_64 = 64;
	public static final int KEY_72 = 72;
	public static final int KEY_73 = 73;
	public static final int KEY_74 = 74;
	public static final int KEY_75 = 75;
	public static final int KEY_76 = 76;
	public static final int KEY_77 = 77;
	public static final int KEY_78 = 78;
	/**
	 * Equal to KEY_1; the same duplicate-case rule applies.
	 */
	public static final int KEY_1_B = 1;
	public static final int KEY_100 = 100;
	public static final int KEY_108 = 108;
	public static final int KEY_116 = 116;
	/**
	 * 65281 to 65283 are 0xFF01 to 0xFF03, above the short range, so they must be held in an int
	 * or char rather than a short.
	 */
	public static final int KEY_65281 = 65281;
	public static final int KEY_65282 = 65282;
	public static final int KEY_65283 = 65283;

}
