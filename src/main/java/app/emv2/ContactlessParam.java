package app.emv2;

import app.tlv.HexUtil;
import app.tlv.TlvBuilder;
import app.tlv.TlvElement;
import app.tlv.TlvParser;
import app.tlv.TlvTag;
import app.tlv.TlvTree;
import app.util.ByteUtil;

import java.io.Serializable;

/**
 * Five byte fields under 9F01 to 9F05. When 9F06 is present, fields four and five are not written
 * or read.
 */
public class ContactlessParam implements Serializable, TlvCodec {

    public static final long serialVersionUID = 1L;

    public static final String TAG_FIELD_01 = "9F01";
    public static final String TAG_FIELD_02 = "9F02";
    public static final String TAG_FIELD_03 = "9F03";
    public static final String TAG_FIELD_04 = "9F04";
    public static final String TAG_FIELD_05 = "9F05";
    public static final String TAG_FLAG_06 = "9F06";
    public byte[] fieldOne;
    public byte[] fieldTwo;
    public byte[] fieldThree;
    public byte[] fieldFour;
    public byte[] fieldFive;
    public boolean hasFlag06;

    @Override
    public void parse(String tlv) {
        TlvParser parser = new TlvParser();
        byte[] bs = ByteUtil.hexToBytes(tlv);
        TlvTree parse = parser.parse(bs, 0, bs.length);
        // Only the presence of 9F06 matters, not its value. parse never resets hasFlag06 to false,
        // so a reused instance keeps true.
        if (parse.find(new TlvTag(HexUtil.toBytes(TAG_FLAG_06))) != null) {
            hasFlag06 = true;
        }
        // 9F01 to 9F03 are required. 9F04 and 9F05 are also required when 9F06 is absent.
        setFieldOne(parse.find(new TlvTag(HexUtil.toBytes(TAG_FIELD_01))).getValue());
        setFieldTwo(parse.find(new TlvTag(HexUtil.toBytes(TAG_FIELD_02))).getValue());
        setFieldThree(parse.find(new TlvTag(HexUtil.toBytes(TAG_FIELD_03))).getValue());

        // When the flag is set, fieldFour and fieldFive keep their previous values.
        if(!hasFlag06){
            setFieldFour(parse.find(new TlvTag(HexUtil.toBytes(TAG_FIELD_04))).getValue());
            setFieldFive(parse.find(new TlvTag(HexUtil.toBytes(TAG_FIELD_05))).getValue());
        }
    }

    public byte[] getFieldTwo() {
        return fieldTwo;
    }

    public ContactlessParam() {
    }

    /**
     * hasFlag06 stays false, so build writes all five fields.
     */
    public ContactlessParam(String field1, String field2, String field3, String field4, String field5) {
        setFieldOne(HexUtil.toBytes(field1));
        setFieldTwo(HexUtil.toBytes(field2));
        setFieldThree(HexUtil.toBytes(field3));
        setFieldFour(HexUtil.toBytes(field4));
        setFieldFive(HexUtil.toBytes(field5));
    }

    public ContactlessParam(boolean hasFlag06,String field1, String field2, String field3, String field4, String field5) {
        this.hasFlag06 = hasFlag06;
        setFieldOne(HexUtil.toBytes(field1));
        setFieldTwo(HexUtil.toBytes(field2));
        setFieldThree(HexUtil.toBytes(field3));
        setFieldFour(HexUtil.toBytes(field4));
        setFieldFive(HexUtil.toBytes(field5));
    }

    /**
     * Leaves every field null. They must be set before build.
     */
    public ContactlessParam(int i) {
    }

    @Override
    public byte[] build() {
        TlvBuilder builder = new TlvBuilder((TlvTag) null);
        if(hasFlag06){
            TlvTag tag06 = new TlvTag(HexUtil.toBytes(TAG_FLAG_06));
            // The value is the characters '0' and '1', not byte 0x01. parse checks only that the
            // tag is present.
            builder.add(new TlvElement(tag06, "01".getBytes()));
        }
        TlvTag tag = new TlvTag(HexUtil.toBytes(TAG_FIELD_01));
        builder.add(new TlvElement(tag, fieldOne));

        TlvTag tag2 = new TlvTag(HexUtil.toBytes(TAG_FIELD_02));
        builder.add(new TlvElement(tag2, fieldTwo));

        TlvTag tag3 = new TlvTag(HexUtil.toBytes(TAG_FIELD_03));
        builder.add(new TlvElement(tag3, fieldThree));

        if(!hasFlag06){
            TlvTag tag4 = new TlvTag(HexUtil.toBytes(TAG_FIELD_04));
            builder.add(new TlvElement(tag4, fieldFour));

            TlvTag tag5 = new TlvTag(HexUtil.toBytes(TAG_FIELD_05));
            builder.add(new TlvElement(tag5, fieldFive));
        }
        return builder.build();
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
