/*
 * Groups byte and int constants named after their values: four small bytes and one negative byte,
 * then two runs of eight consecutive ints.
 */
package app.payment;

public class PosCodes {
	public static final byte BYTE_0 = 0;

	public static final byte BYTE_16 = 16;
	public static final byte BYTE_32 = 32;
	public static final byte BYTE_48 = 48;
	/**
	 * -16 is the byte 0xF0, the same value EmvTransData2.getCvmCode returns when no CVM code is
	 * stored.
	 */
	public static final byte BYTE_NEG16 = -16;

	/**
	 * 64256 to 64263 are 0xFB00 to 0xFB07, and 512 to 519 below are 0x200 to 0x207.
	 */
	public static final int CODE_64256 = 64256;

	public static final int CODE_64257 = 64257;
	public static final int CODE_64258 = 64258;
	public static final int CODE_64259 = 64259;
	public static final int CODE_64260 = 64260;
	public static final int CODE_64261 = 64261;
	public static final int CODE_64262 = 64262;
	public static final int CODE_64263 = 64263;
	public static final int CODE_512 = 512;
	public static final int CODE_513 = 513;
	public static final int CODE_514 = 514;
	public static final int CODE_515 = 515;
	public static final int CODE_516 = 516;
	public static final int CODE_517 = 517;
	public static final int CODE_518 = 518;
	public static final int CODE_519 = 519;

}
