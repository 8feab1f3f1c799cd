/*
 * Holds one configuration record and converts it to and from a flat BER-TLV byte string. toBytes
 * writes each field under its own 9Fxx tag: booleans as one-byte flags, amounts as 12-digit values
 * and the merchant id as text. parseTlv takes the hex text of those bytes and restores the fields.
 * An amount of -1 means its tag is left out, and the 9F07 and 9F09 flags are written and read only
 * together with their parent flags 9F06 and 9F08. QvsdcParameter nests sixteen of these records,
 * one per profile tag.
 */
package app.emv2;

import app.util.ByteUtil;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

/**
 * Emv报文格式映射表（TLV）
 9F01 是否启用

 9F02 商户号
 9F03 金额（授权）
 9F04 金额（其他）
 9F05 金额（限额）

 9F06 存在时才带9F07
 9F08 存在时才带9F09
 */
public class EmvConfig
{
    /**
     * Each tag string is turned into BerTag bytes with HexUtil.hexToBytes where it is used; the
     * other records in this package reuse the same codes for other fields, so a code only
     * identifies a field inside its own record.
     */
    public final static String tagEnabled = "9F01";
    public final static String tagMerchantId = "9F02";
    public final static String tagAmountAuthorized = "9F03";
    public final static String tagAmountOther = "9F04";
    public final static String tagAmountLimit = "9F05";
    public final static String tagCvmRequired = "9F06";
    public final static String tagCvmOnline = "9F07";
    public final static String tagOfflineEnabled = "9F08";
    public final static String tagCvmSecondary = "9F09";
    /**
     * Written in both states, so 9F01 is present in every toBytes output, and parseTlv depends on
     * that.
     */
    public boolean enabled;

    public boolean cvmRequired;

    /**
     * Only serialized while cvmRequired is true; parseTlv leaves this value as it is when 9F06 is
     * absent, so a fresh instance keeps this default of true.
     */
    public boolean cvmOnline = true;

    public boolean cvmSecondary = true;

    public byte[] toBytes() {
        // A null template tag makes buildArray emit the TLVs one after another with no enclosing
        // constructed tag.
        BerTlvBuilder tlvBuilder = new BerTlvBuilder((BerTag) null);

         if (enabled) {
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagEnabled)), ByteUtil.toBcd("01", 2)));

        }

        else {

            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagEnabled)), ByteUtil.toBcd("00", 2)));

        }

        // A null merchant id leaves 9F02 out entirely.
        if (merchantId != null)
        {

            // Uses the platform default charset; parseTlv reads the value back with
            // getTextValue.
            byte[] aid = merchantId.getBytes();
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagMerchantId)), aid));
        }

        // -1 is the 'absent' marker; the amount fields start at 0, so a new instance writes all
        // three amount tags with value zero until a field is set to -1.
        if (amountAuthorized != -1)
        {
            // %012d left-pads to twelve digits, e.g. 3000 becomes 000000003000, and that digit
            // string goes to ByteUtil.toBcd together with its length.
            String am = String.format("%012d", amountAuthorized);
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagAmountAuthorized)), ByteUtil.toBcd(am, am.length())));
        }



        if (amountOther != -1)
        {

            String am = String.format("%012d", amountOther);
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagAmountOther)), ByteUtil.toBcd(am, am.length())));
        }

        if (amountLimit != -1)
        {

            String am = String.format("%012d", amountLimit);
            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagAmountLimit)), ByteUtil.toBcd(am, am.length())));
        }

        // 9F07 is written only after 9F06, so a reader that finds 9F06 can expect 9F07; parseTlv
        // looks 9F07 up without a null check.
        if (cvmRequired)
        {

            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagCvmRequired)), ByteUtil.toBcd("01", 2)));

            if (cvmOnline)
            {
                tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagCvmOnline)), ByteUtil.toBcd("01", 2)));
            }
            else
            {
                tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagCvmOnline)), ByteUtil.toBcd("00", 2)));
            }

        }

        // Same pairing as above: 9F09 appears only together with 9F08.
        if (offlineEnabled)
        {

            tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagOfflineEnabled)), ByteUtil.toBcd("01", 2)));

            if (cvmSecondary)
            {
                tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagCvmSecondary)), ByteUtil.toBcd("01", 2)));
            }
            else
            {
                tlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagCvmSecondary)), ByteUtil.toBcd("00", 2)));
            }

        }
        return tlvBuilder.buildArray();

    }


    public boolean offlineEnabled;

    public String merchantId; // 商户号

    /**
     * Round-trip demo: it builds a record, prints its hex, parses that hex into a fresh instance
     * and prints the re-encoded hex so the two lines can be compared; merchantId stays null, so
     * 9F02 is absent from both lines.
     */
    public static void main(String[] args)
    {
        EmvConfig config = new EmvConfig();

        config.setEnabled(true);

        config.setCvmRequired(true);
        config.setCvmOnline(true);

        config.setAmountOther(1000);
        config.setAmountLimit(2000);
        config.setAmountAuthorized(3000);

        EmvConfig config2 = new EmvConfig();

        System.out.println(ByteUtil.toHexString(config.toBytes(),0,config.toBytes().length));
        config2.parseTlv(ByteUtil.toHexString(config.toBytes(), 0, config.toBytes().length));

        System.out.println(ByteUtil.toHexString(config2.toBytes(),0,config2.toBytes().length));
    }

    public long amountOther;

    public long amountLimit;

    public long amountAuthorized;

    public String getMerchantId()
    {
        return merchantId;
    }

    public EmvConfig()
    {

    }

    public long getAmountOther()
    {
        return amountOther;
    }

    public long getAmountLimit()
    {
        return amountLimit;
    }

    public long getAmountAuthorized()
    {
        return amountAuthorized;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isCvmRequired()
    {
        return cvmRequired;
    }

    public boolean isCvmOnline()
    {
        return cvmOnline;
    }

    public boolean isOfflineEnabled()
    {
        return offlineEnabled;
    }

    public boolean isCvmSecondary()
    {
        return cvmSecondary;
    }

    /**
     * Expects the hex text of a toBytes result, not raw bytes. Fields whose tags are missing are
     * reset to their 'absent' state, except merchantId, cvmOnline and cvmSecondary, which keep
     * their current values.
     */
    public void parseTlv(String str)
    {
        BerTlvParser parser = new BerTlvParser();
        byte[] b = ByteUtil.fromHexString(str);

        BerTlvs tree = parser.parse(b, 0, b.length);

        // 9F01 must be present: find returns null for a missing tag, and the getBytesValue call
        // would then fail.
        byte[] by = tree.find(new BerTag(HexUtil.hexToBytes(tagEnabled))).getBytesValue();

        String entry = ByteUtil.toHexString(by, 0, by.length);

        // Only the first byte is checked; 01 means enabled and any other value means disabled.
        if(entry.substring(0, 2).equals("01"))
        {

            enabled = true;

        }
        else
        {

            enabled = false;

        }

        if(tree.find(new BerTag(HexUtil.hexToBytes(tagMerchantId)))!=null)
        {

            merchantId = (tree.find(new BerTag(HexUtil.hexToBytes(tagMerchantId)))).getTextValue();
        }

        if(tree.find(new BerTag(HexUtil.hexToBytes(tagAmountAuthorized)))!=null)
        {

            // The value's hex digits are parsed as a decimal number, so a value shown as
            // 000000003000 reads back as 3000; a nibble above 9 makes Long.parseLong throw
            // NumberFormatException.
            amountAuthorized=Long.parseLong(tree.find(new BerTag(HexUtil.hexToBytes(tagAmountAuthorized))).getHexValue());

        }
        else
        {

            amountAuthorized =-1;

        }

        if(tree.find(new BerTag(HexUtil.hexToBytes(tagAmountOther)))!=null)
        {

            amountOther=Long.parseLong(tree.find(new BerTag(HexUtil.hexToBytes(tagAmountOther))).getHexValue());

        }
        else
        {

            amountOther =-1;

        }

        if(tree.find(new BerTag(HexUtil.hexToBytes(tagAmountLimit)))!=null)
        {

            amountLimit=Long.parseLong( tree.find(new BerTag(HexUtil.hexToBytes(tagAmountLimit))).getHexValue());
        }
        else
        {

            amountLimit =-1;

        }
        if(tree.find(new BerTag(HexUtil.hexToBytes( tagCvmRequired)))!=null)
        {

            cvmRequired=true;

            // getIntValue of the value byte 01 gives 1, which maps to true; any other value gives
            // false.
            if( tree.find(new BerTag(HexUtil.hexToBytes(tagCvmOnline))).getIntValue()==1)
            {

                cvmOnline=true;

            }
            else
            {

                cvmOnline=false;

            }

        }
        else
        {

            cvmRequired=false;

        }

        if( tree.find(new BerTag(HexUtil.hexToBytes(tagOfflineEnabled)))!=null)
        {

            offlineEnabled=true;

            if( tree.find(new BerTag(HexUtil.hexToBytes(tagCvmSecondary))).getIntValue()==1)
            {

                cvmSecondary=true;
            }
            else
            {

                cvmSecondary=false;
            }

        }
        else
        {

            offlineEnabled=false;
        }
    }

    public void setEnabled(boolean enable)
    {

        this.enabled = enable;
    }

    public void setCvmRequired(boolean enable)
    {

        this.cvmRequired = enable;
    }

    public void setCvmOnline(boolean online)
    {

        this.cvmOnline = online;
    }

    public void setOfflineEnabled(boolean enable)
    {

        this.offlineEnabled = enable;
    }

    public void setMerchantId(String merchantId)
    {

        this.merchantId = merchantId;
    }

    /**
     * Takes an int and widens it to the long field, so values set here stay within the int range.
     */
    public void setAmountOther(int amountOther)
    {

        this.amountOther = amountOther;

    }

    public void setAmountLimit(int amountLimit)
    {

        this.amountLimit = amountLimit;

    }

    public void setAmountAuthorized(int amountLimit)
    {

        this.amountAuthorized = amountLimit;

    }

    public void setCvmSecondary(boolean cvmSecondary)
    {
        this.cvmSecondary = cvmSecondary;
    }

}
