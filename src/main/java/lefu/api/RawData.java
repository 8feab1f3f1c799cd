package lefu.api;

/**
 * Holds a byte array, initially null, read and written through accessors.
 */
public class RawData {
    public byte[] raw = null;

    public void setRaw(byte[] value) {
        raw = value;
    }

    public byte[] getRaw() {
        return raw;
    }

    public byte[] emptyRaw() {
        return null;
    }
}
