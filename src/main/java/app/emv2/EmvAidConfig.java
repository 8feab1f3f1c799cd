/*
 * Holds one AID's parameter set and converts it to and from a flat BER-TLV byte string. parse
 * takes hex text, reads tags 9F01 through 9F08 into raw byte arrays, and reads 9F09, 9F0A, 9F0B
 * and 9F0D into TlvValue objects, each of which parses its own value from hex. build writes every
 * non-null field back in a fixed ascending tag order, so the output order does not depend on the
 * order the input arrived in. EmvTermConfig embeds each record's build output as the value of one
 * of its record tags and feeds that value back through parse.
 */
package app.emv2;

import java.io.Serializable;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

public class EmvAidConfig implements Serializable, TlvCodec {
    /**
     * Each tag string is turned into a BerTag with HexUtil.hexToBytes at every use. The set has no
     * 9F0C, so a 9F0C element in the input is neither read nor written back.
     */
    public static final String TAG_9F01 = "9F01";
    public static final String TAG_9F02 = "9F02";
    public static final String TAG_9F03 = "9F03";
    public static final String TAG_9F04 = "9F04";
    public static final String TAG_9F05 = "9F05";
    public static final String TAG_9F06 = "9F06";
    public static final String TAG_9F07 = "9F07";
    public static final String TAG_9F08 = "9F08";
    public static final String TAG_9F09 = "9F09";
    public static final String TAG_9F0A = "9F0A";
    public static final String TAG_9F0B = "9F0B";
    public static final String TAG_9F0D = "9F0D";

    /**
     * Travels under tag 9F01. The one- and two-argument constructors set it, and parse replaces it
     * only when 9F01 is present.
     */
    public byte[] acquirerId;

    public byte[] getTagValue9F06() {
        return tagValue9F06;
    }

    public void setTagValue9F06(byte[] tagValue9F06) {
        this.tagValue9F06 = tagValue9F06;
    }

    /**
     * Raw value of 9F06, stored and written back as given with no length check.
     */
    public byte[] tagValue9F06;

    public byte[] getTagValue9F04() {
        return tagValue9F04;
    }

    public void setTagValue9F04(byte[] tagValue9F04) {
        this.tagValue9F04 = tagValue9F04;
    }

    public byte[] getTagValue9F05() {
        return tagValue9F05;
    }

    public void setTagValue9F05(byte[] tagValue9F05) {
        this.tagValue9F05 = tagValue9F05;
    }

    public byte[] getTagValue9F07() {
        return tagValue9F07;
    }

    public void setTagValue9F07(byte[] tagValue9F07) {
        this.tagValue9F07 = tagValue9F07;
    }

    public TlvValue getTlvValue9F0D() {
        return tlvValue9F0D;
    }

    public void setTlvValue9F0D(TlvValue tlvValue9F0D) {
        this.tlvValue9F0D = tlvValue9F0D;
    }

    public byte[] tagValue9F04;
    public byte[] tagValue9F05;
    public byte[] tagValue9F07;

    public TlvValue getTlvValue9F0A() {
        return tlvValue9F0A;
    }

    public void setTlvValue9F0A(TlvValue tlvValue9F0A) {
        this.tlvValue9F0A = tlvValue9F0A;
    }

    public TlvValue getTlvValue9F09() {
        return tlvValue9F09;
    }

    public void setTlvValue9F09(TlvValue tlvValue9F09) {
        this.tlvValue9F09 = tlvValue9F09;
    }

    public TlvValue tlvValue9F0B;

    public byte[] getAmountOther() {
        return amountOther;
    }

    public void setAmountOther(byte[] amountOther) {
        this.amountOther = amountOther;
    }

    /**
     * amountAuthorised travels under 9F02 and amountOther under 9F03, both as raw bytes with no
     * format or length check in this class.
     */
    public byte[] amountAuthorised;
    public byte[] amountOther;

    public byte[] getAmountAuthorised() {
        return amountAuthorised;
    }

    public void setAmountAuthorised(byte[] amountAuthorised) {
        this.amountAuthorised = amountAuthorised;
    }

    public byte[] getTagValue9F08() {
        return tagValue9F08;
    }

    public void setTagValue9F08(byte[] tagValue9F08) {
        this.tagValue9F08 = tagValue9F08;
    }

    public TlvValue getTlvValue9F0B() {
        return tlvValue9F0B;
    }

    public void setTlvValue9F0B(TlvValue tlvValue9F0B) {
        this.tlvValue9F0B = tlvValue9F0B;
    }


    public byte[] getAcquirerId() {
        return acquirerId;
    }

    public void setAcquirerId(byte[] acquirerId) {
        this.acquirerId = acquirerId;
    }

    /**
     * Gets the single byte F0 when the one-argument constructor is used. The no-argument and int
     * constructors leave it null, so build omits 9F08 until it is set or parsed.
     */
    public byte[] tagValue9F08;


    /**
     * Every parse replaces all four TlvValue fields with a new TlvValue(0), even when the tag is
     * missing. After any parse they are non-null, so build then emits 9F09, 9F0A, 9F0B and 9F0D
     * whatever the input held.
     */
    public TlvValue tlvValue9F0A;
    public TlvValue tlvValue9F09;
    public TlvValue tlvValue9F0D;

    /**
     * Delegates to the two-argument constructor. HexUtil.hexToBytes("F0") yields a one-byte array
     * for tag 9F08.
     */
    public EmvAidConfig(byte[] acquirerId) {
        this(acquirerId, HexUtil.hexToBytes("F0"));
    }

    public EmvAidConfig(byte[] acquirerId, byte[] tagValue9F08) {
        this.acquirerId = acquirerId;
        this.tagValue9F08 = tagValue9F08;
    }

    /**
     * Leaves every field null, so build on a fresh instance adds no elements.
     */
    public EmvAidConfig() {
    }

    /**
     * Behaves like the no-argument constructor because the int is never read. EmvTermConfig.parse
     * creates its records through this overload.
     */
    public EmvAidConfig(int ignored) {
    }

    /**
     * Reads a hex string of concatenated BER-TLV elements. Fields for 9F01 to 9F08 change only
     * when their tag is found, so earlier values survive an absent tag. For example, input holding
     * only 9F06 keeps the F0 that the one-argument constructor put in tagValue9F08.
     */
    @Override
    public void parse(String data) {
        BerTlvParser parser = new BerTlvParser();
        // data must be valid hex made of whole TLV elements, because the parser reads from offset
        // 0 across the full decoded length.
        byte[] bytes = HexUtil.hexToBytes(data);
        BerTlvs result = parser.parse(bytes, 0, bytes.length);

        BerTlv tlv1;
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F01)));
        if (tlv1 != null) {
            acquirerId = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F02)));
        if (tlv1 != null) {
            amountAuthorised = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F03)));
        if (tlv1 != null) {
            amountOther = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F04)));
        if (tlv1 != null) {
            tagValue9F04 = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F05)));
        if (tlv1 != null) {
            tagValue9F05 = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F06)));
        if (tlv1 != null) {
            tagValue9F06 = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F07)));
        if (tlv1 != null) {
            tagValue9F07 = tlv1.getBytesValue();
        }
        tlv1 = result.find(new BerTag(HexUtil.hexToBytes(TAG_9F08)));
        if (tlv1 != null) {
            tagValue9F08 = tlv1.getBytesValue();
        }

        // find is called twice for each nested tag: once to test that the tag is present and once
        // to fetch it. getHexValue hands the value to TlvValue.parse as hex text, the same form
        // this method receives.
        tlvValue9F09 = new TlvValue(0);
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F09))) != null) {
            tlvValue9F09.parse(result.find(new BerTag(HexUtil.hexToBytes(TAG_9F09))).getHexValue());
        }
        tlvValue9F0A = new TlvValue(0);
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F0A))) != null) {
            tlvValue9F0A.parse(result.find(new BerTag(HexUtil.hexToBytes(TAG_9F0A))).getHexValue());
        }
        tlvValue9F0B = new TlvValue(0);
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F0B))) != null) {
            tlvValue9F0B.parse(result.find(new BerTag(HexUtil.hexToBytes(TAG_9F0B))).getHexValue());
        }
        tlvValue9F0D = new TlvValue(0);
        if (result.find(new BerTag(HexUtil.hexToBytes(TAG_9F0D))) != null) {
            tlvValue9F0D.parse(result.find(new BerTag(HexUtil.hexToBytes(TAG_9F0D))).getHexValue());
        }
    }

    /**
     * Builds one flat TLV sequence and skips only null fields, so an empty array is still added as
     * an element. The order is fixed from 9F01 to 9F0D, so two configs with equal field values
     * encode to identical bytes.
     */
    @Override
    public byte[] build() {
        // The cast picks the BerTag constructor overload for the null argument.
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
        if (acquirerId != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F01)), acquirerId));
        }
        if (amountAuthorised != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F02)), amountAuthorised));
        }
        if (amountOther != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F03)), amountOther));
        }
        if (tagValue9F04 != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F04)), tagValue9F04));
        }
        if (tagValue9F05 != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F05)), tagValue9F05));
        }
        if (tagValue9F06 != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F06)), tagValue9F06));
        }
        if (tagValue9F07 != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F07)), tagValue9F07));
        }
        if (tagValue9F08 != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F08)), tagValue9F08));
        }
        // Nested values are written from each TlvValue.toBytes, the byte form of the hex text that
        // parse gave to TlvValue.parse.
        if (tlvValue9F09 != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F09)), tlvValue9F09.toBytes()));
        }
        if (tlvValue9F0A != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F0A)), tlvValue9F0A.toBytes()));
        }
        if (tlvValue9F0B != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F0B)), tlvValue9F0B.toBytes()));
        }
        if (tlvValue9F0D != null) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(TAG_9F0D)), tlvValue9F0D.toBytes()));
        }
        // EmvTermConfig.build places this array as the value of a record tag from 9F10 to 9F13,
        // and its parse passes that value back here as hex.
        return builder.buildArray();
    }

}
