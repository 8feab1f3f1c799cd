/*
 * Converts five byte fields and a marker flag to and from a BER-TLV byte string under tags 9F01 to
 * 9F06. parse takes hex text, records whether 9F06 is present, and always reads 9F01 to 9F03. It
 * reads 9F04 and 9F05 only when 9F06 is absent. build follows the same rule, so in both directions
 * the marker switches between a five-field and a three-field layout. The constructors fill the
 * fields from hex strings or leave them null.
 */
package app.emv2;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

import java.io.Serializable;

public class ContactlessParam implements Serializable, TlvCodec {

    public static final long serialVersionUID = 1L;

    public static final String TAG_FIELD_01 = "9F01";
    public static final String TAG_FIELD_02 = "9F02";
    public static final String TAG_FIELD_03 = "9F03";
    public static final String TAG_FIELD_04 = "9F04";
    public static final String TAG_FIELD_05 = "9F05";
    public static final String TAG_FLAG_06 = "9F06";
    /**
     * These hold raw values. parse, the constructors and the setters store the arrays they
     * receive.
     */
    public byte[] fieldOne;
    public byte[] fieldTwo;
    public byte[] fieldThree;
    public byte[] fieldFour;
    public byte[] fieldFive;
    /**
     * When true, build writes 9F06 and leaves out 9F04 and 9F05.
     */
    public boolean hasFlag06;

    @Override
    public void parse(String tlv) {
        BerTlvParser parser = new BerTlvParser();
        byte[] bs = ByteUtil.hexToBytes(tlv);
        BerTlvs parse = parser.parse(bs, 0, bs.length);
        // Only the presence of 9F06 matters, not its value. parse sets hasFlag06 from each input,
        // so a reused instance follows the latest data.
        hasFlag06 = parse.find(new BerTag(HexUtil.toBytes(TAG_FLAG_06))) != null;
        // Tags 9F01 to 9F03 are required. A missing one makes find return null and this call fail.
        setFieldOne(parse.find(new BerTag(HexUtil.toBytes(TAG_FIELD_01))).getBytesValue());
        setFieldTwo(parse.find(new BerTag(HexUtil.toBytes(TAG_FIELD_02))).getBytesValue());
        setFieldThree(parse.find(new BerTag(HexUtil.toBytes(TAG_FIELD_03))).getBytesValue());

        // With 9F06 present, fieldFour and fieldFive are not touched and keep their earlier
        // values.
        if(!hasFlag06){
            setFieldFour(parse.find(new BerTag(HexUtil.toBytes(TAG_FIELD_04))).getBytesValue());
            setFieldFive(parse.find(new BerTag(HexUtil.toBytes(TAG_FIELD_05))).getBytesValue());
        }
    }

    public byte[] getFieldTwo() {
        return fieldTwo;
    }

    public ContactlessParam() {
    }

    /**
     * hasFlag06 stays false here, so build emits all five fields.
     */
    public ContactlessParam(String field1, String field2, String field3, String field4, String field5) {
        setFieldOne(HexUtil.toBytes(field1));
        setFieldTwo(HexUtil.toBytes(field2));
        setFieldThree(HexUtil.toBytes(field3));
        setFieldFour(HexUtil.toBytes(field4));
        setFieldFive(HexUtil.toBytes(field5));
    }

    /**
     * Passing true makes build drop field4 and field5, even though they are stored.
     */
    public ContactlessParam(boolean hasFlag06,String field1, String field2, String field3, String field4, String field5) {
        this.hasFlag06 = hasFlag06;
        setFieldOne(HexUtil.toBytes(field1));
        setFieldTwo(HexUtil.toBytes(field2));
        setFieldThree(HexUtil.toBytes(field3));
        setFieldFour(HexUtil.toBytes(field4));
        setFieldFive(HexUtil.toBytes(field5));
    }

    /**
     * Leaves every field null and the flag false; the int argument is not used.
     */
    public ContactlessParam(int i) {
    }

    @Override
    public byte[] build() {
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
        if(hasFlag06){
            BerTag tag06 = new BerTag(HexUtil.toBytes(TAG_FLAG_06));
            // The value is the characters of the text "01". parse only checks that the tag exists,
            // so the value does not affect reading.
            builder.addBerTlv(new BerTlv(tag06, "01".getBytes()));
        }
        BerTag tag = new BerTag(HexUtil.toBytes(TAG_FIELD_01));
        builder.addBerTlv(new BerTlv(tag, fieldOne));

        BerTag tag2 = new BerTag(HexUtil.toBytes(TAG_FIELD_02));
        builder.addBerTlv(new BerTlv(tag2, fieldTwo));

        BerTag tag3 = new BerTag(HexUtil.toBytes(TAG_FIELD_03));
        builder.addBerTlv(new BerTlv(tag3, fieldThree));

        // This is the same condition parse uses, so a built array parses back into the same
        // layout.
        if(!hasFlag06){
            BerTag tag4 = new BerTag(HexUtil.toBytes(TAG_FIELD_04));
            builder.addBerTlv(new BerTlv(tag4, fieldFour));

            BerTag tag5 = new BerTag(HexUtil.toBytes(TAG_FIELD_05));
            builder.addBerTlv(new BerTlv(tag5, fieldFive));
        }
        return builder.buildArray();
    }

    public byte[] getFieldFive() {
        return fieldFive;
    }


    public byte[] getFieldFour() {
        return fieldFour;
    }

    public byte[] getFieldThree() {
        return fieldThree;
    }

    public byte[] getFieldOne() {
        return fieldOne;
    }

    public void setFieldTwo(byte[] fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public void setFieldFive(byte[] fieldFive) {
        this.fieldFive = fieldFive;
    }

    public void setFieldFour(byte[] fieldFour) {
        this.fieldFour = fieldFour;
    }

    public void setFieldThree(byte[] fieldThree) {
        this.fieldThree = fieldThree;
    }

    public void setFieldOne(byte[] fieldOne) {
        this.fieldOne = fieldOne;
    }
}
