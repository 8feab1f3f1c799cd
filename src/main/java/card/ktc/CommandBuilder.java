/*
 * Builds a command payload as tag-length-value fields in a fixed 4096-byte buffer, starting with
 * the command type at tag 0; length counts the bytes filled so far.
 */
package card.ktc;

import app.codec3.ByteUtil;

public class CommandBuilder {

    public int length = 0;
    public byte[] buffer = new byte[4096];

    public CommandBuilder(int type) {
        putInt(0, type);
    }

    public int getLength() {
        return length;
    }

    /**
     * The value is little-endian, e.g. 21 becomes 15 00 00 00, while the tag and length headers
     * are big-endian.
     */
    public int putInt(int tag, int value) {
        byte[] v = new byte[4];
        v[0] = (byte) (value & 0xFF);
        v[1] = (byte) ((value >> 8) & 0xFF);
        v[2] = (byte) ((value >> 16) & 0xFF);
        v[3] = (byte) ((value >> 24) & 0xFF);

        return putBytes(tag, v);
    }

    public int putString(int tag, String value) {
        return this.putBytes(tag, value.getBytes());
    }

    /**
     * Appends a 2-byte tag, a 2-byte length and the value, and returns the new total; e.g. a
     * 3-byte value adds 7 bytes.
     */
    public int putBytes(int tag, byte[] value) {
        //[2 byte tag]
        buffer[length++] = (byte) (tag / 256);
        buffer[length++] = (byte) (tag % 256);

        //[2 byte value length]
        buffer[length++] = (byte) ((short) value.length / 256);
        buffer[length++] = (byte) ((short) value.length % 256);

        //[value]
        System.arraycopy(value, 0, buffer, length, value.length);
        length += value.length;

        return length;
    }

    public int putHexString(int tag, String value) {
        return this.putBytes(tag, ByteUtil.hexStringToBytes(value, value.length(), 0));
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
