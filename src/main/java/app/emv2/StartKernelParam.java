/*
 * Carries the values that start a transaction on the kernel: amounts, transaction type, date,
 * time, a few numeric parameters and some on/off flags. It converts them to and from a BER-TLV
 * byte string. The amount constructor stamps the current local date and time and takes one value
 * from PosConfig. parse reads only the amounts, type, date and time, and resets the kernel
 * parameters to fixed values. build writes every field in a fixed order and logs the bytes through
 * HexLogger, writing numbers by reading their decimal digits as hex; parse reverses that for the
 * type.
 */
package app.emv2;

import app.emv.HexLogger;
import app.pos.device.PosConfig;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartKernelParam implements Serializable, TlvCodec {

    public static final long serialVersionUID = 1L;

    public static final String TAG_TRANSACTION_TYPE = "9C";
    public static final String TAG_AMOUNT_AUTHORIZED = "9F02";
    public static final String TAG_AMOUNT_OTHER = "9F03";
    public static final String TAG_TRANSACTION_DATE = "9A";
    public static final String TAG_TRANSACTION_TIME = "9F21";
    public static final String TAG_FLAG_70 = "9F70";
    public static final String TAG_71 = "9F71";
    public static final String TAG_DATA_72 = "9F72";
    public static final String TAG_DATA_73 = "9F73";
    public static final String TAG_DATA_74 = "9F74";
    public static final String TAG_FLAG_75  = "9F75";
    public static final String TAG_FLAG_76  = "9F76";
    public static final String TAG_FLAG_77 = "9F77";

    /**
     * These are plain numeric codes. CODE_16 and CODE_14 are the defaults for kernelParam74 and
     * kernelParam73.
     */
    public static final int CODE_0 = 0x00;
    public static final int CODE_1 = 0x01;
    public static final int CODE_2 = 0x02;
    public static final int CODE_3 = 0x03;
    public static final int CODE_5 = 0x05;
    public static final int CODE_6 = 0x06;
    public static final int CODE_7 = 0x07;
    public static final int CODE_8 = 0x08;
    public static final int CODE_9 = 0x09;
    public static final int CODE_10 = 0x0a;
    public static final int CODE_11 = 0x0b;
    public static final int CODE_12 =  0x0c;
    public static final int CODE_13 = 0x0d;
    public static final int CODE_14 = 0x0e;
    public static final int CODE_15 = 0x0f;
    public static final int CODE_16 = 0x10;
    public static final int CODE_17 = 0x11;
    public static final int CODE_18 = 0x12;
    public static final int CODE_19 = 0x13;
    public static final int CODE_21 = 0x15;
    public static final int CODE_22 = 0x16;
    public static final int CODE_23 = 0x17;

    /**
     * Amounts are held as hex digit strings, the same text parse gets from getHexValue.
     */
    public String amountAuthorized;
    public String amountOther;
    public int transactionType;
    public String transactionDate;
    public String transactionTime;

    /**
     * Only flag70Set starts true. The flags for 75 to 77 stay false unless a setter changes them,
     * and parse never reads any of these tags.
     */
    public boolean flag70Set = true;
    public boolean flag75Set = false;
    public boolean flag76Set = false;
    public boolean flag77Set = false;

    /**
     * kernelParam72 is sent as text, while 73 and 74 are sent with their decimal digits packed as
     * hex.
     */
    public String kernelParam72;
    public int kernelParam74;
    public int kernelParam73;

    public StartKernelParam(String amountAuthorized, String amountOther){
        this.amountAuthorized = amountAuthorized;
        this.amountOther = amountOther;
        // 05 is an octal literal, but its value is still 5.
        transactionType = 05;
        // The 14-digit stamp is sliced into a six-digit date (two-digit year, then month and day)
        // and a six-digit time (hours, minutes, seconds), in the default time zone.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d = new Date(System.currentTimeMillis());
        String s = df.format(d);
        transactionDate = s.substring(2,8);
        transactionTime = s.substring(8,14);
        // The RF count from PosConfig becomes its decimal text, which build sends as characters.
        kernelParam72 = PosConfig.getInstance().getRfCount() + "";
        // build writes 16 and 14 as the bytes 0x16 and 0x14.
        kernelParam74 = CODE_16;
        kernelParam73 = CODE_14;
    }

    /**
     * Leaves everything unset. kernelParam72 must be set before build, since build calls getBytes
     * on it.
     */
    public StartKernelParam() {
    }

    public void setKernelParam73(int kernelParam73) {
        this.kernelParam73 = kernelParam73;
    }

    public static long getVersion(){
        return 1L;
    }

    /**
     * Has the same effect as setFlag70Set.
     */
    public void setFlag70Enabled(boolean b){
        this.flag70Set = b;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public void parse(String tlv) {
        BerTlvParser parser = new BerTlvParser();
        byte[] bs = ByteUtil.hexToBytes(tlv);
        BerTlvs parse = parser.parse(bs, 0, bs.length);
        BerTlv amountAuthorizedElement = parse.find(new BerTag(HexUtil.toBytes(TAG_AMOUNT_AUTHORIZED)));
        BerTlv amountOtherElement = parse.find(new BerTag(HexUtil.toBytes(TAG_AMOUNT_OTHER)));
        BerTlv transactionTypeElement = parse.find(new BerTag(HexUtil.toBytes(TAG_TRANSACTION_TYPE)));
        BerTlv transactionDateElement = parse.find(new BerTag(HexUtil.toBytes(TAG_TRANSACTION_DATE)));
        BerTlv transactionTimeElement = parse.find(new BerTag(HexUtil.toBytes(TAG_TRANSACTION_TIME)));
        // A missing amount becomes null, which build sends as an empty value.
        if(amountAuthorizedElement == null){
            amountAuthorized = null;
        }else{
            amountAuthorized = amountAuthorizedElement.getHexValue();
        }
        if(amountOtherElement == null){
            amountOther = null;
        }else{
            amountOther = amountOtherElement.getHexValue();
        }
        // A missing date or time falls back to a fixed string rather than the clock.
        if(transactionDateElement == null ){
            transactionDate = "180828";
        }else{
            transactionDate = transactionDateElement.getHexValue();
        }
        if(transactionTimeElement == null){
            transactionTime = "212020";
        }else{
            transactionTime = transactionTimeElement.getHexValue();
        }
        // These are reset on each parse whatever the input holds. Tags 9F70 to 9F77 are never
        // read, and the flags for 75 to 77 keep their values.
        kernelParam72 = "120";
        flag70Set = true;
        kernelParam74 = CODE_16;
        kernelParam73 = CODE_14;
        // A missing type tag leaves transactionType as it was. The resets above are already
        // applied before this return.
        if(transactionTypeElement==null){
            return;
        }else{
            // An empty type value is marked as -1.
            if(transactionTypeElement.getBytesValue()==null || transactionTypeElement.getBytesValue().length==0){
                transactionType = -1;
            }else{
                // The two digits of the first byte, as build writes them: byte 0x21 reads back as 21.
                byte type = transactionTypeElement.getBytesValue()[0];
                // The mask after the shift removes sign extension, so a byte such as 0x99 still
                // gives 9*10+9 = 99.
                transactionType = (type >> 4 & 0x0F) * 10 + (type & 0x0F);
            }
        }
    }

    @Override
    public byte[] build() {
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);

        // The decimal digits are decoded as hex. Type 21 writes byte 0x21, which parse reads back
        // as 21.
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_TRANSACTION_TYPE)), ByteUtil.hexToBytes(transactionType+"")));

        // A null amount still emits the tag, with an empty value. The digits are packed two to a
        // byte, as parse reads them back: "000000000100" builds as 00 00 00 00 01 00.
        byte[] amountAuthorizedBytes = amountAuthorized == null ? new byte[] {} : HexUtil.toBytes(amountAuthorized);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_AMOUNT_AUTHORIZED)), amountAuthorizedBytes));

        byte[] amountOtherBytes = amountOther == null ? new byte[] {} : HexUtil.toBytes(amountOther);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_AMOUNT_OTHER)), amountOtherBytes));
        // Date and time are hex digit text, so six digits become three bytes.
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_TRANSACTION_DATE)), HexUtil.toBytes(transactionDate)));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_TRANSACTION_TIME)), HexUtil.toBytes(transactionTime)));

        // Flags 70 and 75 to 77 are each sent as the single byte 0x01, and are left out entirely
        // when false.
        if(flag70Set){
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_FLAG_70)), HexUtil.toBytes("01")));
        }

        // This is sent as characters, so "120" becomes three character bytes rather than packed
        // digits.
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_DATA_72)), kernelParam72.getBytes()));
        // Decimal 14 becomes the text "14" and then the byte 0x14.
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_DATA_73)), HexUtil.toBytes(kernelParam73+"")));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_DATA_74)), HexUtil.toBytes(kernelParam74+"")));

        if (flag75Set) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_FLAG_75)), HexUtil.toBytes("01")));
        }
        if (flag76Set) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_FLAG_76)), HexUtil.toBytes("01")));
        }
        if (flag77Set) {
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_FLAG_77)), HexUtil.toBytes("01")));
        }

        byte[] out = builder.buildArray();
        HexLogger.logHex(out, 0, out.length, new StringBuilder("StartKernel:"), getClass());
        return out;
    }

    public String getKernelParam72() {
        return kernelParam72;
    }

    public String getAmountAuthorized() {
        return amountAuthorized;
    }

    public String getAmountOther() {
        return amountOther;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public int getKernelParam74() {
        return kernelParam74;
    }

    public int getKernelParam73() {
        return kernelParam73;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public boolean isFlag75Set() {
        return flag75Set;
    }

    public boolean isFlag76Set() {
        return flag76Set;
    }

    public boolean isFlag77Set() {
        return flag77Set;
    }

    public boolean isFlag70Set() {
        return flag70Set;
    }

    public void setFlag70Set(boolean flag70Set) {
        this.flag70Set = flag70Set;
    }

    public void setFlag75Set(boolean flag75Set) {
        this.flag75Set = flag75Set;
    }

    public void setFlag76Set(boolean flag76Set) {
        this.flag76Set = flag76Set;
    }

    public void setFlag77Set(boolean flag77Set) {
        this.flag77Set = flag77Set;
    }

    public void setKernelParam72(String kernelParam72) {
        this.kernelParam72 = kernelParam72;
    }

    public void setAmountAuthorized(String amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public void setAmountOther(String amountOther) {
        this.amountOther = amountOther;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setKernelParam74(int kernelParam74) {
        this.kernelParam74 = kernelParam74;
    }
}
