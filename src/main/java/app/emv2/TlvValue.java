package app.emv2;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;
import java.io.Serializable;

/**
 * A nested kernel value block (contactless reader settings): thirteen flags A..M under 9F01, one
 * byte each (01 = set), and the minimum delay, maximum delay, timeout and interval under 9F02,
 * 9F03, 9F04 and 9F06, written as their decimal digits the way MirParameter writes them.
 */
public class TlvValue implements Serializable {
    public static final long serialVersionUID = 1L;

    public boolean flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH, flagI, flagJ, flagK, flagL, flagM;
    public long minDelay;
    public long maxDelay;
    public long timeout;
    public long intervalMs;

    public TlvValue(int i) {
    }

    private boolean[] flags() {
        return new boolean[]{flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH, flagI, flagJ, flagK, flagL, flagM};
    }

    public void parse(String hex) {
        byte[] data = ByteUtil.hexToBytes(hex);
        BerTlvs tree = new BerTlvParser().parse(data, 0, data.length);
        BerTlv f = tree.find(new BerTag(HexUtil.toBytes("9F01")));
        if (f != null) {
            byte[] b = f.getBytesValue();
            boolean[] v = new boolean[13];
            for (int i = 0; i < 13 && i < b.length; i++) {
                v[i] = b[i] == 1;
            }
            flagA = v[0]; flagB = v[1]; flagC = v[2]; flagD = v[3]; flagE = v[4]; flagF = v[5]; flagG = v[6];
            flagH = v[7]; flagI = v[8]; flagJ = v[9]; flagK = v[10]; flagL = v[11]; flagM = v[12];
        }
        minDelay = read(tree, "9F02", minDelay);
        maxDelay = read(tree, "9F03", maxDelay);
        timeout = read(tree, "9F04", timeout);
        intervalMs = read(tree, "9F06", intervalMs);
    }

    private static long read(BerTlvs tree, String tag, long current) {
        BerTlv t = tree.find(new BerTag(HexUtil.toBytes(tag)));
        return t == null ? current : Long.parseLong(t.getHexValue());
    }

    public byte[] toBytes() {
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
        byte[] f = new byte[13];
        boolean[] v = flags();
        for (int i = 0; i < 13; i++) {
            f[i] = (byte) (v[i] ? 1 : 0);
        }
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F01")), f));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F02")), ByteUtil.hexToBytes(digits(minDelay))));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F03")), ByteUtil.hexToBytes(digits(maxDelay))));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F04")), ByteUtil.hexToBytes(digits(timeout))));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F06")), ByteUtil.hexToBytes(digits(intervalMs))));
        return builder.buildArray();
    }

    /** Decimal digits of the value, a leading 0 added to make whole bytes. */
    private static String digits(long v) {
        String s = String.valueOf(v);
        return (s.length() & 1) == 1 ? "0" + s : s;
    }
}
