/*
 * Holds eleven boolean flags and a RiskParam value, and converts them to and from a two-element
 * BER-TLV byte string. Tag 9F01 packs the flags at one byte each, and tag 9F02 carries the
 * RiskParam's own encoding. parse reassigns every flag and creates a new RiskParam from the input.
 * build writes both tags and passes the result to HexLogger before returning it. parse and build
 * must keep the flags in the same order to round-trip.
 */
package app.emv2;

import java.io.Serializable;
import app.emv.HexLogger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

public class QpbocConfig implements Serializable, TlvCodec {
    public static final long VERSION = 1L;
    public static final String TAG_9F01 = "9F01";
    public static final String TAG_9F02 = "9F02";//!< QPBOC Value (tag 9F02)

    /**
     * Null on a new instance. build calls toBytes on it without a check, so it must be set or
     * parsed before build runs.
     */
    public RiskParam qpbocValue;
    /**
     * With these initial values the flag string is 00 01 00 00 01 01 00 01 01 01 01, for flags 01
     * through 11 in order.
     */
    public boolean bitFlag04 = false;
    public boolean bitFlag09 = true;
    public boolean bitFlag03 = false;
    public boolean bitFlag01 = false;
    public boolean bitFlag02 = true;
    public boolean bitFlag10 = true;
    public boolean bitFlag07 = false;

    public boolean isBitFlag05() {
        return bitFlag05;
    }

    public void setBitFlag05(boolean bitFlag05) {
        this.bitFlag05 = bitFlag05;
    }

    public boolean bitFlag05 = true;
    public boolean isBitFlag01() {
        return bitFlag01;
    }

    public void setBitFlag01(boolean bitFlag01) {
        this.bitFlag01 = bitFlag01;
    }

    public boolean bitFlag06 = true;
    public boolean bitFlag08 = true;

    public boolean isBitFlag02() {
        return bitFlag02;
    }

    public void setBitFlag02(boolean bitFlag02) {
        this.bitFlag02 = bitFlag02;
    }

    public boolean bitFlag11 = true;

    public boolean isBitFlag09() {
        return bitFlag09;
    }

    public void setBitFlag09(boolean bitFlag09) {
        this.bitFlag09 = bitFlag09;
    }


    public boolean isBitFlag03() {
        return bitFlag03;
    }

    public void setBitFlag03(boolean bitFlag03) {
        this.bitFlag03 = bitFlag03;
    }

    public boolean isBitFlag04() {
        return bitFlag04;
    }

    public void setBitFlag04(boolean bitFlag04) {
        this.bitFlag04 = bitFlag04;
    }

    public boolean isBitFlag10() {
        return bitFlag10;
    }

    public void setBitFlag10(boolean bitFlag10) {
        this.bitFlag10 = bitFlag10;
    }

    public boolean isBitFlag07() {
        return bitFlag07;
    }
    public void setBitFlag07(boolean bitFlag07) {
        this.bitFlag07 = bitFlag07;
    }

    public boolean isBitFlag06() {
        return bitFlag06;
    }

    public void setBitFlag06(boolean bitFlag06) {
        this.bitFlag06 = bitFlag06;
    }

    public boolean isBitFlag08() {
        return bitFlag08;
    }
    public void setBitFlag08(boolean bitFlag08) {
        this.bitFlag08 = bitFlag08;
    }

    public boolean isBitFlag11() {
        return bitFlag11;
    }
    public void setBitFlag11(boolean bitFlag11) {
        this.bitFlag11 = bitFlag11;
    }


    public RiskParam getQpbocValue() {
        return qpbocValue;
    }
    public void setQpbocValue(RiskParam qpbocValue) {
        this.qpbocValue = qpbocValue;
    }



    /**
     * Both 9F01 and 9F02 must be present, and 9F01 must hold at least 11 bytes. The initial
     * defaults do not survive parse, because every flag is reassigned, so any byte other than 01
     * turns a default-true flag false.
     */
    @Override
    public void parse(String data) {
        BerTlvParser parser= new BerTlvParser();
        byte[] bytes = ByteUtil.hexToBytes(data);
        BerTlvs result = parser.parse(bytes, 0, bytes.length);

        // 9F01 holds one byte per flag: 01 set, 00 clear
        BerTlv l9F01 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F01)));
        byte[] value = l9F01.getBytesValue();
        String s = ByteUtil.bytesToHex(value, 0, value.length);
        // Flag n reads hex characters 2(n-1) to 2n. A value beginning 00 01 makes flag 01 false
        // and flag 02 true.
        bitFlag01 = s.substring(0, 2).equals("01");
        bitFlag02 = s.substring(2, 4).equals("01");
        bitFlag03 = s.substring(4, 6).equals("01");
        bitFlag04 = s.substring(6, 8).equals("01");
        bitFlag05 = s.substring(8, 10).equals("01");
        bitFlag06 = s.substring(10, 12).equals("01");
        bitFlag07 = s.substring(12, 14).equals("01");
        bitFlag08 = s.substring(14, 16).equals("01");
        bitFlag09 = s.substring(16, 18).equals("01");
        bitFlag10 = s.substring(18, 20).equals("01");
        bitFlag11 = s.substring(20, 22).equals("01");

        // A new RiskParam is created on each parse, replacing any object set through
        // setQpbocValue.
        qpbocValue = new RiskParam();
        qpbocValue.parse(
                result.find(
                        new BerTag(
                                HexUtil.hexToBytes(TAG_9F02)
                        )
                ).getHexValue()

        );
    }

    /**
     * Writes the same two-character byte that parse compares against 01.
     */
    private void appendBitFlag(boolean flag, StringBuilder builder){
        if(flag){
            builder.append("01");
        }else{
            builder.append("00");
        }
    }
    @Override
    public byte[] build() {
        StringBuilder builder= new StringBuilder();
        BerTlvBuilder tlvBuilder = new BerTlvBuilder((BerTag) null);

        appendBitFlag(bitFlag01,builder);
        appendBitFlag(bitFlag02,builder);
        appendBitFlag(bitFlag03,builder);
        appendBitFlag(bitFlag04,builder);
        appendBitFlag(bitFlag05,builder);
        appendBitFlag(bitFlag06,builder);
        appendBitFlag(bitFlag07,builder);
        appendBitFlag(bitFlag08,builder);
        appendBitFlag(bitFlag09,builder);
        appendBitFlag(bitFlag10,builder);
        appendBitFlag(bitFlag11,builder);

        // The eleven flags give 22 hex characters, which decode to an 11-byte value.
        tlvBuilder.addBerTlv(new BerTlv(new BerTag(
                HexUtil.hexToBytes(TAG_9F01)), ByteUtil.hexToBytes(builder.toString())));
        tlvBuilder.addBerTlv(new BerTlv(new BerTag(
                HexUtil.hexToBytes(TAG_9F02)), qpbocValue.toBytes()));

        // The encoded bytes and a label are passed to HexLogger along with this class, and the
        // same array is then returned.
        byte[] r = tlvBuilder.buildArray();
        HexLogger.logHex(r, 0, r.length, new StringBuilder("QpbocParameter:"), this.getClass());
        return r;
    }
}
