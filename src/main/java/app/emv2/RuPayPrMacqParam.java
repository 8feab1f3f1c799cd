package app.emv2;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

/**
 * Holds the three values carried under tags 9F05, 9F06 and 9F07, and converts them to and from a
 * flat TLV encoding.
 */
public class RuPayPrMacqParam {

    /**
     * TLV-designator(s)
     */
	
    public static final String INDEX_TAG = "9F05";
    public static final String KEY_TAG = "9F06";
    public static final String KCV_TAG = "9F07";

    /**
     * Encoded TLV 9F05
     */
    public byte macqIndex;

    /**
     * Encoded TLV 9F06
     */
    public byte[] macqKey;

    /**
     * Encoded TLV 9F07
     */
    public byte[] macqKcv;

    public RuPayPrMacqParam() {}

    /**
     * @return m_PRMacqIndex encoded
     */
    public byte getMacqIndex() {
        return macqIndex;
    }

    /**
     * @return m_PRMacqKCV encoded
     */
    public byte[] getMacqKcv() {
        return macqKcv;
    }

    /**
     * @return m_PRMacqKey encoded
     */
    public byte[] getMacqKey() {
        return macqKey;
    }

    /**
     * Parse the source string data (hex encoded) in the receiver.
     *
     * @param sourceString the encoded String
     */
    public void parse(String sourceString) {

        final BerTlvParser parser = new BerTlvParser();

        // parse the string
        final byte[] src = ByteUtil.fromHex(sourceString);
        // Tags that are absent leave their field unchanged, so a reused instance keeps values from
        // an earlier parse.
        final BerTlvs  root  = parser.parse(src, 0, src.length);

        // Retrieve if present.
        if (root.find(new BerTag(HexUtil.toBytes(INDEX_TAG))) != null) {
            // Only the first value byte is kept. Any further bytes are dropped, and the value must
            // hold at least one byte.
            macqIndex = root.find(new BerTag(HexUtil.toBytes(INDEX_TAG))).getBytesValue()[0];
        }
        if (root.find(new BerTag(HexUtil.toBytes(KEY_TAG))) != null) {
            macqKey = root.find(new BerTag(HexUtil.toBytes(KEY_TAG))).getBytesValue();
        }
        if (root.find(new BerTag(HexUtil.toBytes(KCV_TAG))) != null) {
            macqKcv = root.find(new BerTag(HexUtil.toBytes(KCV_TAG))).getBytesValue();
        }
    }

    /**
     * Build the encoded contents of the receiver.
     *
     * @return encoded byte array
     */
    public byte[] build() {

        Object tag = null;
        BerTlv te = null;
        // Elements are written in the order index, key, KCV. An index of 0 and a null array are
        // left out, so parsing that output leaves those fields as they were.
        final BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);

        // add only if not same as the default value

        if (macqIndex != (byte) 0) {
            tag = null;
            te = new BerTlv(new BerTag(HexUtil.toBytes(INDEX_TAG)), new byte[]{macqIndex});
            builder.addBerTlv(te);
        }

        if (macqKey != null) {
            tag = null;
            te = new BerTlv(new BerTag(HexUtil.toBytes(KEY_TAG)), macqKey);
            builder.addBerTlv(te);
        }

        if (macqKcv != null) {
            tag = null;
            te = new BerTlv(new BerTag(HexUtil.toBytes(KCV_TAG)), macqKcv);
            builder.addBerTlv(te);
        }

        return builder.buildArray();
    }

    /**
     * Set m_PRMacqIndex encoded
     */
    public void setMacqIndex(byte macqIndex) {
        this.macqIndex = macqIndex;
    }

    /**
     * Set m_PRMacqKCV encoded
     */
    public void setMacqKcv(byte[] macqKcv) {
        this.macqKcv = macqKcv;
    }

    /**
     * Set m_PRMacqKey encoded
     */
    public void setMacqKey(byte[] macqKey) {
        this.macqKey = macqKey;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // An array that is not set is shown as null.
        return ("RuPayPRMacqParam [m_PRMacqIndex=" + macqIndex
                + ", m_PRMacqKey=" + (macqKey == null ? "null" : ByteUtil.toHex(macqKey, 0, macqKey.length))
                + ", m_PRMacqKCV=" + (macqKcv == null ? "null" : ByteUtil.toHex(macqKcv, 0, macqKcv.length)) + "]");
    }

	public final String toHex(byte[] data) {
		return ByteUtil.toHex(data, 0, data.length);
	}

    public RuPayPrMacqParam(int i) {}
}
