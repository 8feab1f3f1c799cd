package apdu;

/**
 * A command APDU as the card readers take it: 4 header bytes (CLA INS P1 P2), the data with its
 * length, the expected response length and a trailer byte.
 */
public class ApduRequest {
    public byte[] header = new byte[4];
    public short dataLength;
    public byte[] data = new byte[512];
    public short expectedLength;
    public byte trailer;

    /** Wire layout: header, 2-byte big-endian data length, data, 2-byte big-endian expected length, trailer. */
    public byte[] toBytes() {
        byte[] out = new byte[9 + dataLength];
        System.arraycopy(header, 0, out, 0, 4);
        out[4] = (byte) (dataLength >> 8);
        out[5] = (byte) dataLength;
        System.arraycopy(data, 0, out, 6, dataLength);
        out[6 + dataLength] = (byte) (expectedLength >> 8);
        out[7 + dataLength] = (byte) expectedLength;
        out[8 + dataLength] = trailer;
        return out;
    }

    /** Splits a raw command APDU (CLA INS P1 P2 [Lc data] [Le]) into the fields; Le 00 stands for 256. */
    public void setPayload(byte[] payload) {
        System.arraycopy(payload, 0, header, 0, Math.min(4, payload.length));
        dataLength = 0;
        expectedLength = 0;
        if (payload.length == 5) {
            expectedLength = (short) ((payload[4] & 0xFF) == 0 ? 256 : payload[4] & 0xFF);
        } else if (payload.length > 5) {
            dataLength = (short) (payload[4] & 0xFF);
            System.arraycopy(payload, 5, data, 0, dataLength);
            if (payload.length > 5 + dataLength) {
                expectedLength = (short) ((payload[5 + dataLength] & 0xFF) == 0 ? 256 : payload[5 + dataLength] & 0xFF);
            }
        }
    }
}
