package app.emv2;

import app.util.ByteUtil;
import tlv.HexUtil;
import tlv.TlvBuilder;
import tlv.TlvElement;
import tlv.TlvParser;
import tlv.TlvTag;
import tlv.TlvTree;
import java.io.Serializable;

/**
 * Three raw byte values under tags 9F01 to 9F03. The setters store the caller's array reference as
 * is, so later changes to that array show through.
 */
public class ProfileEntry implements Serializable, TlvCodec
{
    public final static String tagAcquirerId = "9F01";

    public final static String tagTerminalId = "9F02";

    public final static String tagTransactionId = "9F03";

    public byte[] acquirerId;

    public byte[] transactionId;

    public byte[] terminalId;

    public final static long serialVersionUID = 1l;


    /**
     * All three tags are expected, and each value is kept as raw bytes.
     */
    @Override
    public void parse(String hexString)
    {
        TlvParser parser = new TlvParser();
        byte[] b = ByteUtil.fromHexString(hexString);

        TlvTree tree = parser.parse(b, 0, b.length);

        setAcquirerId(tree.find(new TlvTag(HexUtil.hexToBytes(tagAcquirerId))).getValue());
        setTerminalId(tree.find(new TlvTag(HexUtil.hexToBytes(tagTerminalId))).getValue());
        setTransactionId(tree.find(new TlvTag(HexUtil.hexToBytes(tagTransactionId))).getValue());
    }

    public byte[] getTerminalId()
    {
        return terminalId;
    }

    /**
     * All three fields should be set before building.
     */
    @Override
    public byte[] build()
    {
        TlvBuilder builder = new TlvBuilder((TlvTag) null);

        builder.add(new TlvElement(new TlvTag(HexUtil.hexToBytes(tagAcquirerId)), acquirerId));
        builder.add(new TlvElement(new TlvTag(HexUtil.hexToBytes(tagTerminalId)), terminalId));
        builder.add(new TlvElement(new TlvTag(HexUtil.hexToBytes(tagTransactionId)), transactionId));
        return builder.build();
    }


    public byte[] getAcquirerId()
    {
        return acquirerId;
    }

    public byte[] getTransactionId()
    {
        return transactionId;
    }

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
