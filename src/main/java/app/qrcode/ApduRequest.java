package app.qrcode;

import app.util.HexUtil;

/**
 * One command APDU for the MP70 reader (DeviceApi.transmitApdu): CLA INS P1 P2, then Lc and the
 * data when there is data, then the Le byte the reader expects.
 */
public class ApduRequest {
    public byte cla;
    public byte ins;
    public byte p1;
    public byte p2;
    public int lc;
    public byte[] dataIn;
    public int le;

    public String toHex() {
        int n = (dataIn == null) ? 0 : Math.min(lc, dataIn.length);
        byte[] out = new byte[4 + (n > 0 ? 1 + n : 0) + 1];
        out[0] = cla;
        out[1] = ins;
        out[2] = p1;
        out[3] = p2;
        int i = 4;
        if (n > 0) {
            out[i++] = (byte) n;
            System.arraycopy(dataIn, 0, out, i, n);
            i += n;
        }
        out[i] = (byte) le;
        return HexUtil.bytesToHex(out);
    }
}
