/*
 * Holds three byte-array identifiers and converts them to and from a flat TLV sequence under tags
 * 9F01, 9F02 and 9F03. build writes all three in that order. parse takes the hex text of such a
 * sequence and sets each field from its tag's raw value bytes. ProfileList nests one of these in
 * each 9F06 element.
 */
package app.emv2;

import app.util.ByteUtil;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import java.io.Serializable;

public class ProfileEntry implements Serializable, TlvCodec
{
    public final static String tagAcquirerId = "9F01";

    public final static String tagTerminalId = "9F02";

    public final static String tagTransactionId = "9F03";

    public byte[] acquirerId;

    public byte[] transactionId;

    public byte[] terminalId;

    public final static long serialVersionUID = 1l;

    public ProfileEntry()
    {
    }

    public ProfileEntry(int i)
    {
    }


    @Override
    public void parse(String hexString)
    {
        BerTlvParser parser = new BerTlvParser();
        byte[] b = ByteUtil.fromHexString(hexString);

        BerTlvs tree = parser.parse(b, 0, b.length);

        // All three tags must be present; find returns null for a missing one, and the chained
        // getBytesValue call would then fail.
        setAcquirerId(tree.find(new BerTag(HexUtil.hexToBytes(tagAcquirerId))).getBytesValue());
        setTerminalId(tree.find(new BerTag(HexUtil.hexToBytes(tagTerminalId))).getBytesValue());
        setTransactionId(tree.find(new BerTag(HexUtil.hexToBytes(tagTransactionId))).getBytesValue());
    }

    public byte[] getTerminalId()
    {
        return terminalId;
    }

    @Override
    public byte[] build()
    {
        // Values are written exactly as stored, with no padding or length check.
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);

        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagAcquirerId)), acquirerId));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagTerminalId)), terminalId));
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagTransactionId)), transactionId));
        return builder.buildArray();
    }


    public byte[] getAcquirerId()
    {
        return acquirerId;
    }

    public byte[] getTransactionId()
    {
        return transactionId;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in the next build.
     */
    public void setTerminalId(byte[] terminalId)
    {
        this.terminalId = terminalId;
    }

    public void setAcquirerId(byte[] appId)
    {
        this.acquirerId = appId;
    }

    public void setTransactionId(byte[] publicKeyId)
    {
        this.transactionId = publicKeyId;
    }

}
