/*
 * Holds nine on/off flags and four numeric limits and converts them to and from a flat BER-TLV
 * sequence, which QvsdcParameter nests under its 9F02 to 9F05 tags. toBytes packs the flags one
 * byte each into 9F01 and writes the limits under 9F02 to 9F05. parse takes the hex text of that
 * sequence and restores both. Flags are identified only by position, so the appendFlag order in
 * toBytes and the read order in parse must stay the same.
 */
package app.emv2;

import app.emv.HexLogger;
import app.util.ByteUtil;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

public class RiskParam
{
    public final static String tagFlags = "9F01";

    /**
     * Limits map to tags as follows, in both toBytes and parse: limitOne to tagLimitTwo (9F02),
     * limitTwo to 9F03, limitThree to 9F04 and limitFour to tagLimitOne (9F05).
     */
    public final static String tagLimitTwo = "9F02";

    public final static String tagLimitThree = "9F03";

    public final static String tagLimitFour = "9F04";

    public final static String tagLimitOne = "9F05";

    /**
     * Only flagG starts true; the other flags start false and the limits start at 0.
     */
    public boolean flagG = true;

    public boolean flagOne;

    public boolean flagE;

    public boolean flagF;

    public long limitTwo;

    public long limitThree;

    public long limitOne;

    public long limitFour;

    public boolean flagC;

    public boolean flagJ;

    public boolean flagL;

    public boolean flagM;

    public boolean flagN;

    public void setLimitFour(long limitFour)
    {
        this.limitFour = limitFour;
    }

    public void setFlagG(boolean flagG)
    {
        this.flagG = flagG;
    }

    public void setFlagN(boolean falgN)
    {
        this.flagN = falgN;
    }

    public void setFlagL(boolean flagL)
    {
        this.flagL = flagL;
    }

    public byte[] toBytes()
    {
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);

        StringBuilder flagBuilder = new StringBuilder();

        appendFlag(flagOne, flagBuilder);
        appendFlag(flagC, flagBuilder);
        appendFlag(flagE, flagBuilder);
        appendFlag(flagF, flagBuilder);
        appendFlag(flagG, flagBuilder);
        appendFlag(flagJ, flagBuilder);
        appendFlag(flagL, flagBuilder);
        appendFlag(flagM, flagBuilder);
        appendFlag(flagN, flagBuilder);

        byte[] b = ByteUtil.fromHexString(flagBuilder.toString());
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagFlags)), b));

        // The limit's decimal digits are passed to fromHexString as if they were hex, e.g. a limit
        // of 5000 gives the string 5000.
        String limit = String.valueOf(limitOne);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagLimitTwo)), ByteUtil.fromHexString(limit)));

        limit = String.valueOf(limitTwo);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagLimitThree)), ByteUtil.fromHexString(limit)));

        limit = String.valueOf(limitThree);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagLimitFour)), ByteUtil.fromHexString(limit)));

        limit = String.valueOf(limitFour);
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagLimitOne)), ByteUtil.fromHexString(limit)));
        byte[] result = builder.buildArray();

        // Every toBytes call passes the finished bytes and a label to HexLogger.logHex before
        // returning them.
        HexLogger.logHex(result, 0, result.length, new StringBuilder("QvsdcRiskParam:"), getClass());
        return result;
    }

    public long getLimitTwo()
    {
        return limitTwo;
    }

    public long getLimitThree()
    {
        return limitThree;
    }

    public long getLimitOne()
    {
        return limitOne;
    }

    public long getLimitFour()
    {
        return limitFour;
    }

    public boolean isFlagE()
    {
        return flagE;
    }

    public boolean isFlagOne()
    {
        return flagOne;
    }

    public boolean isFlagC()
    {
        return flagC;
    }

    public boolean isFlagJ()
    {
        return flagJ;
    }

    /**
     * Reads flagJ; there is no separate field, so this and isFlagJ always agree.
     */
    public boolean isFlagJSecondary()
    {
        return flagJ;
    }

    public boolean isFlagF()
    {
        return flagF;
    }

    public boolean isFlagG()
    {
        return flagG;
    }

    public boolean isFlagM()
    {
        return flagM;
    }

    public boolean isFlagN()
    {
        return flagN;
    }

    public void parse(String str)
    {
       BerTlvParser parser = new BerTlvParser();
        byte[] b = ByteUtil.fromHexString(str);

        BerTlvs tree = parser.parse(b, 0,b.length);

        // 9F01 is required; find returns null when it is absent, and getBytesValue would then
        // fail.
        byte[] by = tree.find(new BerTag(HexUtil.hexToBytes(tagFlags))).getBytesValue();

        String entry = ByteUtil.toHexString( by,0,by.length);

        // Nine flags are read unconditionally, two hex characters each, so the value needs at
        // least nine bytes; only 01 counts as true.
        int idx = 0;

        flagOne = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagC = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagE = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagF = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagG = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagJ = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagL = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagM = entry.substring(idx, idx+2).equals("01");
        idx = idx + 2;

        flagN = entry.substring(idx, idx+2).equals("01");

        // All four limits are read through TlvUtil.getIntValue, using the same tag mapping as
        // toBytes.
        limitOne = TlvUtil.getIntValue(tree, new BerTag(HexUtil.hexToBytes(tagLimitTwo)));

        limitTwo = TlvUtil.getIntValue(tree, new BerTag(HexUtil.hexToBytes(tagLimitThree)));

        limitThree = TlvUtil.getIntValue(tree, new BerTag(HexUtil.hexToBytes(tagLimitFour)));

        limitFour = TlvUtil.getIntValue(tree,new BerTag(HexUtil.hexToBytes(tagLimitOne)));
    }

    /**
     * Each flag becomes 01 or 00, so the nine flags give an 18-character string, one byte each
     * after fromHexString.
     */
    public final void appendFlag(boolean flag, StringBuilder builder)
    {

        if (flag) builder.append("01");

        else builder.append("00");
    }

    public void setFlagE(boolean flagE)
    {
        this.flagE = flagE;
    }

    public void setFlagOne(boolean flagOne)
    {
        this.flagOne = flagOne;
    }

    public void setFlagC(boolean flagC)
    {
        this.flagC = flagC;
    }

    public void setFlagJ(boolean flagJ)
    {
        this.flagJ = flagJ;
    }

    /**
     * Writes flagJ, so this and setFlagJ overwrite each other.
     */
    public void setFlagJSecondary(boolean flagJSecondary)
    {
        this.flagJ = flagJSecondary;
    }

    public void setFlagM(boolean flagM)
    {
        this.flagM = flagM;
    }

    public void setLimitTwo(long limitTwo)
    {
        this.limitTwo = limitTwo;
    }

    public void setLimitThree(long limitThree)
    {
        this.limitThree = limitThree;
    }

    public void setFlagF(boolean flagF)
    {
        this.flagF = flagF;
    }

    public void setLimitOne(long limitOne)
    {
        this.limitOne = limitOne;
    }

}
