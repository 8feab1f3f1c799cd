/*
 * Holds a parameter set made of nineteen on/off flags, four RiskParam blocks and sixteen EmvConfig
 * profiles, and converts it to and from a flat BER-TLV sequence. build packs the flags one byte
 * each into 9F01 and nests each RiskParam's toBytes output under 9F02 to 9F05. It nests profile
 * slot i (counting from 1) under the tag 9F followed by the byte i+5. parse takes the hex text of
 * that sequence and rebuilds every part. The flag order in build and in parse must stay identical,
 * because flags are identified only by their position.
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
import java.io.Serializable;

/**
 * qVsdc接入参数
 */
public class QvsdcParameter implements Serializable, TlvCodec
{

    public boolean isFallback()
    {
        return fallback;
    }

    public final static long serialVersionUID = 1l;

    public final static String tagFlags = "9F01";

    public final static String tagRiskParamTwo = "9F02";

    public final static String tagRiskParamThree = "9F03";

    public final static String tagRiskParamFour = "9F04";

    public final static String tagRiskParamFive = "9F05";

    /**
     * Same bytes as the tag of the first profile slot, which build and parse use for profiles[0].
     */
    public final static String tagCvmFlag = "9F06";

    /**
     * The initial values below are what build writes for flags that were never set or parsed.
     */
    public boolean cashbackAllowed = true;

    public boolean statusCheck =false;

    /**
     * Backed by cashbackAllowed, so it reads and writes the sixth byte of the 9F01 flag string.
     */
    public boolean isCvmRequired()
    {
        return cashbackAllowed;
    }

    public boolean velocityCheck = true;

    public boolean fastPath = true;

    public boolean consentRequired = false;

    public boolean terminalRisk = true;

    public boolean fallback = true;

    public boolean randomSelect=false;

    public boolean floorLimitCheck = false;

    public boolean offlineAllowed = true;

    public boolean zeroAmountAllowed=false;

    public boolean fullMatch = true;

    public boolean partialSelect = true;

    public boolean signatureRequired = false;

    public boolean onDeviceCvm = true;

    public boolean tornCheck = true;

    public boolean onlineAllowed = true;

    /**
     * All four risk blocks start null and build calls toBytes on each, so they must be set, or
     * filled by parse, before build.
     */
    public RiskParam firstRiskParam;

    public RiskParam secondRiskParam;

    public RiskParam thirdRiskParam;

    public RiskParam fourthRiskParam;

    /**
     * Sixteen slots, starting null; slot k (from 0) travels under tag 9F followed by byte k+6,
     * which gives 9F06 through 9F15. parse fills every slot, at least with a default EmvConfig.
     */
    public EmvConfig[] profiles = new EmvConfig[16];

    public boolean printReceipt=false;

    public boolean advice = true;

    /**
     * Replaces the array itself; build and parse loop over its length, so a different length
     * changes how many profile tags are written or read.
     */
    public void setProfiles(EmvConfig[] profiles)
    {
        this.profiles = profiles;
    }

    public void setStatusCheck(boolean statusCheck)
    {
        this.statusCheck = statusCheck;
    }

    public void setZeroAmountAllowed(boolean zeroAmountAllowed)
    {
        this.zeroAmountAllowed = zeroAmountAllowed;
    }

    public void setSecondRiskParam(RiskParam secondRiskParam)
    {
        this.secondRiskParam = secondRiskParam;
    }

    public void setThirdRiskParam(RiskParam thirdRiskParam)
    {
        this.thirdRiskParam = thirdRiskParam;
    }

    public void setFirstRiskParam(RiskParam firstRiskParam)
    {
        this.firstRiskParam = firstRiskParam;
    }

    public void setFourthRiskParam(RiskParam fourthRiskParam)
    {
        this.fourthRiskParam = fourthRiskParam;
    }

    public void setPartialSelect(boolean partialSelect)
    {
        this.partialSelect = partialSelect;
    }

    public void setFullMatch(boolean fullMatch)
    {
        this.fullMatch = fullMatch;
    }

    public void setFastPath(boolean fastPath)
    {
        this.fastPath = fastPath;
    }

    public void setOnlineAllowed(boolean onlineAllowed)
    {
        this.onlineAllowed = onlineAllowed;
    }

    public void setConsentRequired(boolean consentRequired)
    {
        this.consentRequired = consentRequired;
    }

    public void setOnDeviceCvm(boolean onDeviceCvm)
    {
        this.onDeviceCvm = onDeviceCvm;
    }

    public void setAdvice(boolean advice)
    {
        this.advice = advice;
    }

    public void setVelocityCheck(boolean velocityCheck)
    {
        this.velocityCheck = velocityCheck;
    }

    public void setRandomSelect(boolean randomSelect)
    {
        this.randomSelect = randomSelect;
    }

    public void setFloorLimitCheck(boolean floorLimitCheck)
    {
        this.floorLimitCheck = floorLimitCheck;
    }

    public void setTornCheck(boolean tornCheck)
    {
        this.tornCheck = tornCheck;
    }

    public void setSignatureRequired(boolean signatureRequired)
    {
        this.signatureRequired = signatureRequired;
    }

    public void setPrintReceipt(boolean printReceipt)
    {
        this.printReceipt = printReceipt;
    }

    public void setOfflineAllowed(boolean offlineAllowed)
    {
        this.offlineAllowed = offlineAllowed;
    }

    /**
     * Each flag becomes the two hex characters 01 or 00, so N flags give a 2N-character string,
     * one byte per flag once converted.
     */
    private void appendFlag(boolean flag, StringBuilder builder)
    {

        if (flag) builder.append("01");
        else builder.append("00");
    }

    @Override
    public void parse(String hexString)
    {
        BerTlvParser parser = new BerTlvParser();
        byte[] b = ByteUtil.fromHexString(hexString);

        BerTlvs tree = parser.parse(b, 0, b.length);

        // 9F01 is required; find returns null when it is absent, and getBytesValue would then
        // fail.
        byte[] by = tree.find(new BerTag(HexUtil.hexToBytes(tagFlags))).getBytesValue();

        String entry = ByteUtil.toHexString(by, 0, by.length);

        // idx walks the hex string two characters (one byte) at a time, and only 01 counts as
        // true; the order here must match the appendFlag calls in build exactly.
        int idx = 0;

        offlineAllowed = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        onlineAllowed = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        statusCheck = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        zeroAmountAllowed = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        tornCheck = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        cashbackAllowed = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        floorLimitCheck = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        randomSelect = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        velocityCheck = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        fastPath = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        onDeviceCvm = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        partialSelect = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        fullMatch = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        terminalRisk = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        consentRequired = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        signatureRequired = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        printReceipt = entry.substring(idx, idx + 2).equals("01");
        idx = idx + 2;

        // The first seventeen flags are read unconditionally, so at least 34 hex characters are
        // required. advice and fallback are read only when the string goes on past them; otherwise
        // they keep their current values, e.g. true and true on a fresh instance.
        if(entry.length()>idx)
        {
            advice = entry.substring(idx, idx + 2).equals("01");
            idx = idx + 2;

            fallback = entry.substring(idx, idx + 2).equals("01");
        }

        // Each risk tag is required: a missing one makes find return null, and the getHexValue
        // call would then fail. A new RiskParam is created on each parse, so earlier objects are
        // not modified.
        firstRiskParam = new RiskParam();
        firstRiskParam.parse(tree.find(new BerTag(HexUtil.hexToBytes(tagRiskParamTwo))).getHexValue());

        secondRiskParam = new RiskParam();
        secondRiskParam.parse(tree.find(new BerTag(HexUtil.hexToBytes(tagRiskParamThree))).getHexValue());

        thirdRiskParam = new RiskParam();
        thirdRiskParam.parse(tree.find(new BerTag(HexUtil.hexToBytes(tagRiskParamFour))).getHexValue());

        fourthRiskParam = new RiskParam();
        fourthRiskParam.parse(tree.find(new BerTag(HexUtil.hexToBytes(tagRiskParamFive))).getHexValue());

        for (int i = 1; i <= profiles.length; i++)
        {
            int j = i - 1;
            // For i counting from 1, the second tag byte is i + 5, e.g. i = 1 gives 9F06 and i =
            // 16 gives 9F15 (decimal 21).
            byte[] t = new byte[]{(byte) 0x9f, (byte) (i + 5)};

            BerTlv element = tree.find(new BerTag(t));
            if (element != null)
            {
                profiles[j] = new EmvConfig();
                profiles[j].parseTlv(element.getHexValue());
            }
            else
            {
                // A missing profile tag still gets a default EmvConfig, so no slot is left null
                // for build.
                profiles[j] = new EmvConfig();
            }
        }
    }

    public void setTerminalRisk(boolean terminalRisk)
    {
        this.terminalRisk = terminalRisk;
    }

    public EmvConfig[] getProfiles()
    {
        return profiles;
    }

    public void setFallback(boolean fallback)
    {
        this.fallback = fallback;
    }

    public RiskParam getSecondRiskParam()
    {
        return secondRiskParam;
    }

    public RiskParam getThirdRiskParam()
    {
        return thirdRiskParam;
    }

    /**
     * Sets the same field that isCvmRequired reads.
     */
    public void setCvmRequired(boolean cvmRequired)
    {
        this.cashbackAllowed = cvmRequired;
    }

    public RiskParam getFirstRiskParam()
    {
        return firstRiskParam;
    }

    public RiskParam getFourthRiskParam()
    {
        return fourthRiskParam;
    }

    public boolean isStatusCheck()
    {
        return statusCheck;
    }

    public boolean isZeroAmountAllowed()
    {
        return zeroAmountAllowed;
    }

    public boolean isPartialSelect()
    {
        return partialSelect;
    }

    public boolean isFullMatch()
    {
        return fullMatch;
    }

    public boolean isFastPath()
    {
        return fastPath;
    }

    public boolean isOnlineAllowed()
    {
        return onlineAllowed;
    }

    public boolean isConsentRequired()
    {
        return consentRequired;
    }

    public boolean isOnDeviceCvm()
    {
        return onDeviceCvm;
    }

    public boolean isAdvice()
    {
        return advice;
    }

    public boolean isVelocityCheck()
    {
        return velocityCheck;
    }

    public boolean isRandomSelect()
    {
        return randomSelect;
    }

    public boolean isFloorLimitCheck()
    {
        return floorLimitCheck;
    }

    public boolean isTornCheck()
    {
        return tornCheck;
    }

    public boolean isSignatureRequired()
    {
        return signatureRequired;
    }

    public boolean isPrintReceipt()
    {
        return printReceipt;
    }

    public boolean isOfflineAllowed()
    {
        return offlineAllowed;
    }

    public boolean isTerminalRisk()
    {
        return terminalRisk;
    }

    @Override
    public byte[] build()
    {

        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);

        StringBuilder flagBuilder = new StringBuilder();

        appendFlag(offlineAllowed, flagBuilder);
        appendFlag(onlineAllowed, flagBuilder);
        appendFlag(statusCheck, flagBuilder);
        appendFlag(zeroAmountAllowed, flagBuilder);
        appendFlag(tornCheck, flagBuilder);
        appendFlag(cashbackAllowed, flagBuilder);
        appendFlag(floorLimitCheck, flagBuilder);
        appendFlag(randomSelect, flagBuilder);
        appendFlag(velocityCheck, flagBuilder);
        appendFlag(fastPath, flagBuilder);
        appendFlag(onDeviceCvm, flagBuilder);
        appendFlag(partialSelect, flagBuilder);
        appendFlag(fullMatch, flagBuilder);
        appendFlag(terminalRisk, flagBuilder);
        appendFlag(consentRequired, flagBuilder);
        appendFlag(signatureRequired, flagBuilder);
        appendFlag(printReceipt, flagBuilder);
        // advice and fallback come last, matching parse, which reads them only when the flag
        // string runs past seventeen bytes.
        appendFlag(advice, flagBuilder);
        appendFlag(fallback, flagBuilder);

        // The 38 hex characters become the 19-byte 9F01 value.
        byte[] b = ByteUtil.fromHexString(flagBuilder.toString());
        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagFlags)), b));

        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagRiskParamTwo)), firstRiskParam.toBytes()));

        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagRiskParamThree)), secondRiskParam.toBytes()));

        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagRiskParamFour)), thirdRiskParam.toBytes()));

        builder.addBerTlv(new BerTlv(new BerTag(HexUtil.hexToBytes(tagRiskParamFive)), fourthRiskParam.toBytes()));

        for (int i = 1; i <= profiles.length; i++)
        {
            byte[] t = new byte[]{(byte) 0x9f, (byte) (i + 5)};
            // Every slot must hold an EmvConfig, because toBytes is called on each; an array still
            // holding its initial nulls cannot be built.
            builder.addBerTlv(new BerTlv(new BerTag(t), profiles[i - 1].toBytes()));
        }

        byte[] result = builder.buildArray();

        // Every build passes the finished bytes, with a label, to HexLogger.logHex before
        // returning them.
        HexLogger.logHex(result, 0, result.length, new StringBuilder("QvsdcParameter:"), getClass());
        return result;
    }
}
