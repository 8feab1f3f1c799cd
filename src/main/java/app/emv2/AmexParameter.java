/*
 * Holds fifteen on/off options, one RiskParam block and an array of EmvConfig records, and
 * converts them to and from one BER-TLV byte string. parse takes hex text and reads the options
 * from tag 9F01. It passes the 9F02 value to RiskParam.parse and each record tag's value to
 * EmvConfig.parseTlv. build writes the same tags back in that order and logs the bytes through
 * HexLogger. parse needs tags 9F01 and 9F02 present, and build needs keyData set.
 */
package app.emv2;

import app.emv.HexLogger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

import java.io.Serializable;

public class AmexParameter implements Serializable, TlvCodec {

    public static final long serialVersionUID = 1L;

    public static final String TAG_FLAGS = "9F01";
    public static final String TAG_SERVICE_INFO = "9F02";
    public static final String TAG_EXTENSION = "9F06";

    /**
     * These are the defaults until parse or a setter changes them. Each flag maps to one byte of
     * the 9F01 value, with flag1 first.
     */
    public boolean flag1 = true;
    public boolean flag2 = true;
    public boolean flag3 = false;
    public boolean flag4 = false;
    public boolean flag5 = true;
    public boolean flag6 = true;
    public boolean flag7 = false;
    public boolean flag8 = true;
    public boolean flag9 = true;
    public boolean flag10 = true;
    public boolean flag11 = true;
    public boolean flag12 = true;
    public boolean flag13 = true;
    public boolean flag14 = false;
    public boolean flag15 = false;

    public RiskParam keyData;
    /**
     * Slot i-1 pairs with tag 9F followed by byte i+5, so slot 0 is 9F06 and slot 16 is 9F16. Both
     * loops size themselves from records.length, so an array passed to setRecords decides how many
     * tags are read and written.
     */
    public EmvConfig records[] = new EmvConfig[17];

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
    }

    public void setFlag14(boolean flag14) {
        this.flag14 = flag14;
    }

    public void setFlag7(boolean flag7) {
        this.flag7 = flag7;
    }

    public void setFlag6(boolean flag6) {
        this.flag6 = flag6;
    }

    public void setFlag13(boolean flag13) {
        this.flag13 = flag13;
    }

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
    }

    public void setFlag5(boolean flag5) {
        this.flag5 = flag5;
    }

    public void setFlag11(boolean flag11) {
        this.flag11 = flag11;
    }

    public void setFlag9(boolean flag9) {
        this.flag9 = flag9;
    }

    public void setFlag10(boolean flag10) {
        this.flag10 = flag10;
    }

    public void setFlag8(boolean flag8) {
        this.flag8 = flag8;
    }

    public void setFlag15(boolean flag15) {
        this.flag15 = flag15;
    }

    public void setRecords(EmvConfig[] records) {
        this.records = records;
    }


    @Override
    public void parse(String tlv) {
        BerTlvParser parser = new BerTlvParser();
        byte[] bs = ByteUtil.hexToBytes(tlv);
        BerTlvs parse = parser.parse(bs, 0, bs.length);
        // The flags tag is required. find returns null for a missing tag, as the record loop below
        // checks, so a missing 9F01 fails here.
        byte[] fs = parse.find(new BerTag(HexUtil.toBytes(TAG_FLAGS))).getBytesValue();
        String c = ByteUtil.bytesToHex(fs, 0, fs.length);
        // Each flag takes one byte, which is two hex characters. Only 01 reads as true; 00 or any
        // other byte gives false. The value needs at least 14 bytes, or substring throws.
        flag1 = c.substring(0, 2).equals("01");
        flag2 = c.substring(2, 4).equals("01");
        flag3 = c.substring(4, 6).equals("01");
        flag4 = c.substring(6, 8).equals("01");
        flag5 = c.substring(8, 10).equals("01");
        flag6 = c.substring(10, 12).equals("01");
        flag7 = c.substring(12, 14).equals("01");
        flag8 = c.substring(14, 16).equals("01");
        flag9 = c.substring(16, 18).equals("01");
        flag10 = c.substring(18, 20).equals("01");
        flag11 = c.substring(20, 22).equals("01");
        flag12 = c.substring(22, 24).equals("01");
        flag13 = c.substring(24, 26).equals("01");
        flag14 = c.substring(26, 28).equals("01");
        // A 14-byte value leaves flag15 at its earlier value. build always writes 15 bytes, so its
        // own output sets flag15.
        if (c.length() >= 30) {
            flag15 = c.substring(28, 30).equals("01");
        }
        // Each parse replaces keyData with a fresh RiskParam, and tag 9F02 must be present.
        keyData = new RiskParam();
        keyData.parse(parse.find(new BerTag(HexUtil.toBytes(TAG_SERVICE_INFO))).getHexValue());
        // A slot whose tag is missing keeps what it held before, so a reused instance can carry
        // records from earlier input.
        for (int i = 1; i <= records.length; i++) {
            BerTag tag = new BerTag(new byte[]{(byte) 0x9f, (byte) (i + 5)});
            BerTlv ele = parse.find(tag);
            if (ele != null) {
                records[i - 1] = new EmvConfig();
                records[i - 1].parseTlv(ele.getHexValue());
            }
        }
    }

    public RiskParam getKeyData() {
        return keyData;
    }

    @Override
    public byte[] build() {
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
        // The flags are built as hex text and then turned into 15 bytes. With all defaults this
        // gives 01 01 00 00 01 01 00 01 01 01 01 01 01 00 00.
        StringBuilder buf = new StringBuilder();
        appendFlag(flag1,buf);
        appendFlag(flag2,buf);
        appendFlag(flag3,buf);
        appendFlag(flag4,buf);
        appendFlag(flag5,buf);
        appendFlag(flag6,buf);
        appendFlag(flag7,buf);
        appendFlag(flag8,buf);
        appendFlag(flag9,buf);
        appendFlag(flag10,buf);
        appendFlag(flag11,buf);
        appendFlag(flag12,buf);
        appendFlag(flag13,buf);
        appendFlag(flag14,buf);
        appendFlag(flag15,buf);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_FLAGS)),ByteUtil.hexToBytes(buf.toString())));
        // keyData has no default, so it must be set by parse or setKeyData before build.
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_SERVICE_INFO)), keyData.toBytes()));
        // Empty slots are skipped. Each record that exists goes out under the same tag parse reads
        // it from.
        for (int i = 1; i <= records.length; i++) {
            if (records[i - 1] != null) {
                BerTag tag = new BerTag(new byte[]{(byte) 0x9f, (byte) (i + 5)});
                builder.addBerTlv(new BerTlv(tag, records[i-1].toBytes()));
            }
        }
        byte[] out = builder.buildArray();
        HexLogger.logHex(out, 0, out.length, new StringBuilder("AmexParameter:"), getClass());
        return out;
    }

    public EmvConfig[] getRecords() {
        return records;
    }

    public boolean isFlag3() {
        return flag3;
    }

    public boolean isFlag4() {
        return flag4;
    }

    public boolean isFlag12() {
        return flag12;
    }

    public boolean isFlag2() {
        return flag2;
    }

    public boolean isFlag14() {
        return flag14;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isFlag6() {
        return flag6;
    }

    public boolean isFlag13() {
        return flag13;
    }

    public boolean isFlag1() {
        return flag1;
    }

    public boolean isFlag5() {
        return flag5;
    }

    public boolean isFlag11() {
        return flag11;
    }

    public boolean isFlag9() {
        return flag9;
    }

    public boolean isFlag10() {
        return flag10;
    }

    public boolean isFlag8() {
        return flag8;
    }

    public boolean isFlag15() {
        return flag15;
    }

    /**
     * Writes two hex characters per flag, the exact form that parse compares against.
     */
    public final void appendFlag(boolean b, StringBuilder buf) {
        if (b) {
            buf.append("01");
        } else {
            buf.append("00");
        }

    }

    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
    }

    public void setFlag4(boolean flag4) {
        this.flag4 = flag4;
    }

    public void setKeyData(RiskParam keyData) {
        this.keyData = keyData;
    }

    public void setFlag12(boolean flag12) {
        this.flag12 = flag12;
    }


}
