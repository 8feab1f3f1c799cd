/*
 * Holds terminal-level settings plus up to four AID records, and converts them to and from one
 * BER-TLV byte string. Tag 9F01 packs 21 boolean flags at one byte each, 9F02 carries a nested
 * TlvValue, and 9F03 to 9F05 carry raw bytes. Tags 9F10 to 9F13 each carry a complete EmvAidConfig
 * encoding. parse fills the fields from hex text and build writes them back in the same layout,
 * passing each record to EmvAidConfig.parse or EmvAidConfig.build. The flag layout is positional,
 * so the 21 substring ranges in parse and the 21 appendBitFlag calls in build must stay in the
 * same order.
 */
package app.emv2;

import java.io.Serializable;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

public class EmvTermConfig implements Serializable, TlvCodec {
    public static final String TAG_9F01 = "9F01";
    public static final String TAG_9F02 = "9F02";
    public static final String TAG_9F03 = "9F03";
    public static final String TAG_9F04 = "9F04";
    public static final String TAG_9F05 = "9F05";
    /**
     * Sets how many record slots parse allocates and scans. build walks the array's own length
     * instead, and parse reads back only this many slots.
     */
    public static final int RECORD_COUNT = 4;

    // carried in tag 9F01 as one byte per flag: 01 set, 00 clear
    public boolean bitFlag01;
    public boolean bitFlag02;
    public boolean bitFlag03;
    public boolean bitFlag04;
    public boolean bitFlag05;
    public boolean bitFlag06;
    public boolean bitFlag07;
    public boolean bitFlag08;
    public boolean bitFlag09;
    public boolean bitFlag10;
    public boolean bitFlag11;
    public boolean bitFlag12;
    public boolean bitFlag13;
    public boolean bitFlag14;
    public boolean bitFlag15;
    public boolean bitFlag16;
    public boolean bitFlag17;
    public boolean bitFlag18;
    public boolean bitFlag19;
    public boolean bitFlag20;
    public boolean bitFlag21;

    /**
     * Replaced with a new TlvValue(0) on every parse, even when 9F02 is absent. After any parse it
     * is non-null, so build then emits 9F02.
     */
    public TlvValue tlvValue9F02;
    /**
     * Raw values for 9F03, 9F04 and 9F05. parse overwrites each only when its tag is present;
     * otherwise the earlier value stays.
     */
    public byte[] tagValue9F03;
    public byte[] tagValue9F04;
    public byte[] tagValue9F05;
    /**
     * Slot i holds the record stored under tag 9F10 plus i. build skips null slots and parse
     * leaves missing ones null, so gaps stay at the same positions across a round trip.
     */
    public EmvAidConfig[] aidConfigs;

    public EmvTermConfig() {
    }

    /**
     * Same as the no-argument constructor; the int is never read.
     */
    public EmvTermConfig(int ignored) {
    }

    public byte[] getTagValue9F04() {
        return tagValue9F04;
    }

    public byte[] getTagValue9F05() {
        return tagValue9F05;
    }

    public void setTagValue9F04(byte[] tagValue9F04) {
        this.tagValue9F04 = tagValue9F04;
    }

    public void setTagValue9F05(byte[] tagValue9F05) {
        this.tagValue9F05 = tagValue9F05;
    }

    public EmvAidConfig[] getAidConfigs() {
        return aidConfigs;
    }

    public void setAidConfigs(EmvAidConfig[] aidConfigs) {
        this.aidConfigs = aidConfigs;
    }

    public byte[] getTagValue9F03() {
        return tagValue9F03;
    }

    public void setTagValue9F03(byte[] tagValue9F03) {
        this.tagValue9F03 = tagValue9F03;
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

    /**
     * Writes one hex byte per flag: 01 for true and 00 for false. The two characters per call keep
     * each flag on its own byte when build decodes the string.
     */
    private void appendBitFlag(boolean flag, StringBuilder builder) {
        if (flag) {
            builder.append("01");
        } else {
            builder.append("00");
        }
    }


    public boolean isBitFlag21() {
        return bitFlag21;
    }

    public void setBitFlag21(boolean bitFlag21) {
        this.bitFlag21 = bitFlag21;
    }

    public boolean isBitFlag11() {
        return bitFlag11;
    }

    public void setBitFlag11(boolean bitFlag11) {
        this.bitFlag11 = bitFlag11;
    }

    public boolean isBitFlag12() {
        return bitFlag12;
    }

    public void setBitFlag12(boolean bitFlag12) {
        this.bitFlag12 = bitFlag12;
    }

    public boolean isBitFlag20() {
        return bitFlag20;
    }

    public void setBitFlag20(boolean bitFlag20) {
        this.bitFlag20 = bitFlag20;
    }

    public boolean isBitFlag08() {
        return bitFlag08;
    }

    public void setBitFlag08(boolean bitFlag08) {
        this.bitFlag08 = bitFlag08;
    }

    public boolean isBitFlag18() {
        return bitFlag18;
    }

    public void setBitFlag18(boolean bitFlag18) {
        this.bitFlag18 = bitFlag18;
    }

    public boolean isBitFlag02() {
        return bitFlag02;
    }

    public void setBitFlag02(boolean bitFlag02) {
        this.bitFlag02 = bitFlag02;
    }

    public boolean isBitFlag01() {
        return bitFlag01;
    }

    public void setBitFlag01(boolean bitFlag01) {
        this.bitFlag01 = bitFlag01;
    }

    public boolean isBitFlag17() {
        return bitFlag17;
    }

    public void setBitFlag17(boolean bitFlag17) {
        this.bitFlag17 = bitFlag17;
    }

    public boolean isBitFlag13() {
        return bitFlag13;
    }

    public void setBitFlag13(boolean bitFlag13) {
        this.bitFlag13 = bitFlag13;
    }

    public boolean isBitFlag10() {
        return bitFlag10;
    }

    public void setBitFlag10(boolean bitFlag10) {
        this.bitFlag10 = bitFlag10;
    }

    public boolean isBitFlag14() {
        return bitFlag14;
    }

    public void setBitFlag14(boolean bitFlag14) {
        this.bitFlag14 = bitFlag14;
    }

    public boolean isBitFlag15() {
        return bitFlag15;
    }

    public void setBitFlag15(boolean bitFlag15) {
        this.bitFlag15 = bitFlag15;
    }

    public boolean isBitFlag06() {
        return bitFlag06;
    }

    public void setBitFlag06(boolean bitFlag06) {
        this.bitFlag06 = bitFlag06;
    }

    public boolean isBitFlag05() {
        return bitFlag05;
    }

    public void setBitFlag05(boolean bitFlag05) {
        this.bitFlag05 = bitFlag05;
    }

    public boolean isBitFlag19() {
        return bitFlag19;
    }

    public void setBitFlag19(boolean bitFlag19) {
        this.bitFlag19 = bitFlag19;
    }

    public boolean isBitFlag16() {
        return bitFlag16;
    }

    public void setBitFlag16(boolean bitFlag16) {
        this.bitFlag16 = bitFlag16;
    }

    public boolean isBitFlag07() {
        return bitFlag07;
    }

    public void setBitFlag07(boolean bitFlag07) {
        this.bitFlag07 = bitFlag07;
    }

    public boolean isBitFlag09() {
        return bitFlag09;
    }

    public void setBitFlag09(boolean bitFlag09) {
        this.bitFlag09 = bitFlag09;
    }

    public TlvValue getTlvValue9F02() {
        return tlvValue9F02;
    }

    public void setTlvValue9F02(TlvValue tlvValue9F02) {
        this.tlvValue9F02 = tlvValue9F02;
    }

    /**
     * Requires 9F01 with at least 21 bytes. If it is absent or shorter, an exception stops parsing
     * before 9F02, the raw tags or any record is set, and the flags assigned so far keep their new
     * values.
     */
    @Override
    public void parse(String data) {
        BerTlvParser parser = new BerTlvParser();
        byte[] bytes = HexUtil.hexToBytes(data);
        BerTlvs result = parser.parse(bytes, 0, bytes.length);

        BerTlv l9F01 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F01)));
        byte[] value = l9F01.getBytesValue();

        // Each byte becomes two hex characters, so flag n reads characters 2(n-1) to 2n. A value
        // starting 01 00 01 makes flags 01 and 03 true and flag 02 false. Any byte other than 01,
        // such as 02 or FF, reads as false, and bytes past the 21st are ignored.
        String s = HexUtil.bytesToHex(value, 0, value.length);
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
        bitFlag12 = s.substring(22, 24).equals("01");
        bitFlag13 = s.substring(24, 26).equals("01");
        bitFlag14 = s.substring(26, 28).equals("01");
        bitFlag15 = s.substring(28, 30).equals("01");
        bitFlag16 = s.substring(30, 32).equals("01");
        bitFlag17 = s.substring(32, 34).equals("01");
        bitFlag18 = s.substring(34, 36).equals("01");
        bitFlag19 = s.substring(36, 38).equals("01");
        bitFlag20 = s.substring(38, 40).equals("01");
        bitFlag21 = s.substring(40, 42).equals("01");

        // The nested value reaches TlvValue.parse as hex text from getHexValue, mirroring the
        // toBytes call that build uses for the same tag.
        tlvValue9F02 = new TlvValue(0);
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F02))) != null) {
            tlvValue9F02.parse(result.find(new BerTag(HexUtil.hexToBytes(TAG_9F02))).getHexValue());
        }

        // Each present tag is looked up twice, once to test and once to read; the lookups have no
        // side effects.
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F03))) != null) {
            tagValue9F03 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F03))).getBytesValue();
        }
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F04))) != null) {
            tagValue9F04 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F04))).getBytesValue();
        }
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F05))) != null) {
            tagValue9F05 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F05))).getBytesValue();
        }

        // AID records sit under tags 9F10..9F13
        aidConfigs = new EmvAidConfig[RECORD_COUNT];
        // The array just allocated replaces any earlier one, so records from a previous parse are
        // dropped even when the new input lacks their tags.
        for (int i = 1; i <= RECORD_COUNT; i++) {
            // The second tag byte is i + 15: i = 1 gives 16, byte 0x10, and i = 4 gives 19, byte
            // 0x13.
            BerTlv element = result.find(new BerTag(new byte[]{(byte) 0x9f, (byte) (i + 15)}));
            if (element == null) {
                continue;
            }
            // The record goes into its slot before its parse runs, so if that parse throws, the
            // slot still holds a partly filled record.
            EmvAidConfig aidCfg = new EmvAidConfig(0);
            aidConfigs[i - 1] = aidCfg;
            aidCfg.parse(element.getHexValue());
        }
    }

    /**
     * Always emits 9F01 first, even when every flag is false, which gives 21 zero bytes. Each of
     * the other elements follows only when it is non-null.
     */
    @Override
    public byte[] build() {
        StringBuilder builder = new StringBuilder();
        BerTlvBuilder tlvBuilder = new BerTlvBuilder((BerTag) null);
        appendBitFlag(bitFlag01, builder);
        appendBitFlag(bitFlag02, builder);
        appendBitFlag(bitFlag03, builder);
        appendBitFlag(bitFlag04, builder);
        appendBitFlag(bitFlag05, builder);
        appendBitFlag(bitFlag06, builder);
        appendBitFlag(bitFlag07, builder);
        appendBitFlag(bitFlag08, builder);
        appendBitFlag(bitFlag09, builder);
        appendBitFlag(bitFlag10, builder);
        appendBitFlag(bitFlag11, builder);
        appendBitFlag(bitFlag12, builder);
        appendBitFlag(bitFlag13, builder);
        appendBitFlag(bitFlag14, builder);
        appendBitFlag(bitFlag15, builder);
        appendBitFlag(bitFlag16, builder);
        appendBitFlag(bitFlag17, builder);
        appendBitFlag(bitFlag18, builder);
        appendBitFlag(bitFlag19, builder);
        appendBitFlag(bitFlag20, builder);
        appendBitFlag(bitFlag21, builder);
        // The 42-character flag string decodes to a 21-byte value. With only flags 01 and 21 set,
        // it is 01, then nineteen 00 bytes, then 01.
        tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F01)), HexUtil.hexToBytes(builder.toString())));
        if (this.tlvValue9F02 != null) {
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F02)), this.tlvValue9F02.toBytes()));
        }
        if (this.tagValue9F03 != null) {
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F03)), this.tagValue9F03));
        }
        if (this.tagValue9F04 != null) {
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F04)), this.tagValue9F04));
        }
        if (this.tagValue9F05 != null) {
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F05)), this.tagValue9F05));
        }

        if (aidConfigs != null) {
            // Counts from 1 so the tag byte matches parse, with slot 0 going to 9F10. An array
            // longer than RECORD_COUNT writes further records from 9F14 on, and parse does not
            // read those back.
            for (int i = 1; i <= aidConfigs.length; i++) {
                EmvAidConfig aidCfg = aidConfigs[i - 1];
                if (aidCfg == null) {
                    continue;
                }
                // The record's own build output, a complete TLV sequence, becomes the value of its
                // record tag. parse later passes that value back to EmvAidConfig.parse as hex.
                tlvBuilder.addBerTlv(new BerTlv(new BerTag(new byte[]{(byte) 0x9f, (byte) (i + 15)}),
                        aidCfg.build()));
            }
        }
        // Elements come out in the order they were added: 9F01, then whichever of 9F02 to 9F05 are
        // set, then the records by slot.
        return tlvBuilder.buildArray();
    }
}
