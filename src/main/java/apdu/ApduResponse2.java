package apdu;

/**
 * A response APDU as the card readers return it: status, 2-byte big-endian data length, data,
 * SW1, SW2.
 */
public class ApduResponse2 {
    public int status;
    public short dataLength;
    public byte[] data = new byte[512];
    public byte sw1;
    public byte sw2;

    /** Size of the reply buffer the reader fills. */
    public int size() {
        return 5 + data.length;
    }

    public void parse(byte[] buf) {
        status = buf[0];
        dataLength = (short) ((buf[1] & 0xFF) << 8 | (buf[2] & 0xFF));
        if (dataLength < 0 || dataLength > data.length || 5 + dataLength > buf.length) {
            dataLength = 0;
            return;
        }
        System.arraycopy(buf, 3, data, 0, dataLength);
        sw1 = buf[3 + dataLength];
        sw2 = buf[4 + dataLength];
    }

    public void fill(byte[] buf) {
        parse(buf);
    }

    public byte[] getBytes() {
        byte[] out = new byte[5 + dataLength];
        out[0] = (byte) status;
        out[1] = (byte) (dataLength >> 8);
        out[2] = (byte) dataLength;
        System.arraycopy(data, 0, out, 3, dataLength);
        out[3 + dataLength] = sw1;
        out[4 + dataLength] = sw2;
        return out;
    }
}
