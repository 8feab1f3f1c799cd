package app.codec.base64;

/**
 * Base class for decoders that receive encoded text piece by piece.
 */
public abstract class Base64Decoder {
    public Base64Decoder() {}

    /**
     * The int argument is ignored. Both constructors do nothing.
     */
    public Base64Decoder(int unused) {}

    /**
     * Passes the given string to the decoder.
     *
     * @param str String of input (ascii) to process
     */
    public abstract boolean processString(String str)
            throws IllegalArgumentException;

    /**
     * Passes the given character range to the decoder.
     *
     * @param ch     Character array to process for input
     * @param start  Offset of the first valid character in <code>ch</code>
     * @param length Length of processable data in <code>ch</code> (starting from <code>start</code>)
     */
    public abstract boolean processChars(char[] ch, int start, int length)
            throws IllegalArgumentException;

    public abstract int getDecodedLength();

    public abstract boolean isFinished();
}
