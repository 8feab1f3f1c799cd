package app.codec.base64;

/**
 * Base class for handlers that receive text input piece by piece
 * and are told when input ends.
 */
public abstract class Base64Encoder {
    /**
     * There is no state to set up.
     */
    public Base64Encoder() {}

    /**
     * The int argument is ignored. Both constructors do nothing.
     */
    public Base64Encoder(int unused) {}

    /**
     * Passes the given string to the handler.
     *
     * @param str String that contains the input
     */
    public abstract void writeString(String str)
            throws IllegalArgumentException;

    /**
     * Passes the given character array region to the handler.
     *
     * @param str    Characters that contain the input
     * @param offset Offset of the first character to process
     * @param len    Number of characters to process
     */
    public abstract void writeChars(char[] str, int offset, int len)
            throws IllegalArgumentException;

    /**
     * Method to call to indicate that no more content is to be passed.
     */
    public abstract void finish()
            throws IllegalArgumentException;
}
