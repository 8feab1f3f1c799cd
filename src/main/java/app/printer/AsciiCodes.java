/*
 * Named byte constants for the ASCII digits, the '*' and '#' symbols and a few control codes. They
 * are typed as byte so they can go straight into byte arrays without a cast.
 */
package app.printer;

public class AsciiCodes {

    // Digit characters
    public static final byte Digit0 = 0x30; // '0'
    /**
     * Codes rise by one from Digit0, so Digit0 + 3 gives 0x33 (Digit3); the sum is an int and
     * needs a cast back to byte.
     */
    public static final byte Digit1 = 0x31; // '1'
    public static final byte Digit2 = 0x32; // '2'
    public static final byte Digit3 = 0x33; // '3'
    public static final byte Digit4 = 0x34; // '4'
    public static final byte Digit5 = 0x35; // '5'
    public static final byte Digit6 = 0x36; // '6'
    public static final byte Digit7 = 0x37; // '7'
    public static final byte Digit8 = 0x38; // '8'
    public static final byte Digit9 = 0x39; // '9'

    // Symbols
    public static final byte Asterisk = 0x2A; // '*'
    public static final byte Hash = 0x23;     // '#'

    // Control characters
    public static final byte Cancel = 0x18;
    public static final byte Backspace = 0x08;
    /**
     * 0xFE is above the byte maximum of 127, so the cast is required and wraps the value to -2.
     */
    public static final byte ByteMinusTwo = (byte) 0xFE; // -2 as signed byte
    public static final byte CarriageReturn = 0x0D;

}
