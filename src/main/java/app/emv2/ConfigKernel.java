/*
 * Holds terminal kernel settings (25 on/off flags, two method codes and three byte arrays), sets
 * defaults in the constructor, and converts them to and from BER-TLV. parseConfig reads hex text
 * in which tag 9F01 carries one byte per flag, 9F02 and 9F03 carry the two codes, and 9F04 to 9F06
 * carry the arrays. encode writes the same six tags in that order and logs the result through
 * HexLogger. The flag order in encode must match the substring offsets in parseConfig, or flags
 * land in the wrong fields after a round trip.
 */
package app.emv2;

import app.emv.HexLogger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

public class ConfigKernel {
    /**
     * These tag numbers are read only inside this class's own TLV string; TerminalInfo and AidList
     * give some of the same numbers other meanings.
     */
    public static final String TAG_PSE_FLAGS = "9F01";
    public static final String TAG_PARAM_2 = "9F02";
    public static final String TAG_PARAM_3 = "9F03";
    public static final String TAG_PARAM_4 = "9F04";
    public static final String TAG_PARAM_5 = "9F05";
    public static final String TAG_PARAM_6 = "9F06";

    /**
     * defaultActionCodeMethod starts as ACTION_METHOD_1 and cdaMethod as ACTION_METHOD_0.
     * parseConfig can overwrite them with any byte, not only these four.
     */
    public static final byte ACTION_METHOD_0 = 0;
    public static final byte ACTION_METHOD_1 = 1;
    public static final byte ACTION_METHOD_2 = 2;
    public static final byte ACTION_METHOD_3 = 3;

    public static final byte DISPLAY_ORDER_0 = 0;
    public static final byte DISPLAY_ORDER_1 = 1;

    /**
     * Each flag below is one byte of the 9F01 value, and parseConfig reads byte N from hex
     * characters 2N to 2N+2. For example, velocityChecking (byte11) comes from characters 22 to
     * 24.
     */
    public boolean pse; //byte0
    public boolean cardHolderConfirm; //byte1
    public boolean preferredDisplayOrder; //byte2
    public boolean languageSelect; //byte3
    public boolean revocationOfIssuerPublicKey; //byte4
    public boolean defaultDdol; //byte5
    public boolean bypassPinEntry; //byte6
    public boolean subsequentBypassPinEntry; //byte7
    public boolean getdataForPinTryCounter; //byte8
    public boolean floorLimitChecking;  //byte9
    public boolean randomTransactionSelection; //byte10
    public boolean velocityChecking;  //byte11
    public boolean transactionLog;  //byte12
    public boolean exceptionFile;  //byte13
    public boolean terminalActionCode;  //byte14
    public boolean tacIacDefaultSkip;  //byte15
    public boolean cdaFailureDetected;  //byte16
    public boolean forcedOnline;  //byte17
    public boolean forcedAcceptance;  //byte18
    public boolean advices;  //byte19
    public boolean issuerReferral;  //byte20
    public boolean batchDataCapture;  //byte21
    public boolean onlineDataCapture;  //byte22
    public boolean defaultTdol; //byte23
    public boolean terminalSupportAccountTypeSelection; //byte24
    /**
     * Both codes are single bytes. parseConfig narrows the TLV integer with a byte cast, so 257
     * would become 1.
     */
    public byte defaultActionCodeMethod; // param2
    public byte cdaMethod; //param3
    /**
     * The three arrays are held by reference and written out unchanged as 9F04, 9F05 and 9F06.
     * toString reads their length, so they must not be null when it runs.
     */
    public byte[] terminalType; //param4
    public byte[] terminalCapabilities;//param5
    public byte[] additionalTerminalCapabilities;//param6

    /**
     * Gives every field a default so encode works without a prior parseConfig. Only
     * preferredDisplayOrder, tacIacDefaultSkip, forcedOnline, forcedAcceptance, onlineDataCapture
     * and terminalSupportAccountTypeSelection start false; the other 19 flags start true.
     */
    public ConfigKernel() {
        pse = true;
        cardHolderConfirm = true;
        preferredDisplayOrder = false;
        languageSelect = true;
        revocationOfIssuerPublicKey = true;
        defaultDdol = true;
        bypassPinEntry = true;
        subsequentBypassPinEntry = true;
        getdataForPinTryCounter = true;
        floorLimitChecking = true;
        randomTransactionSelection = true;
        velocityChecking = true;
        transactionLog = true;
        exceptionFile = true;
        terminalActionCode = true;
        tacIacDefaultSkip = false;
        cdaFailureDetected = true;
        forcedOnline = false;
        forcedAcceptance = false;
        advices = true;
        issuerReferral = true;
        batchDataCapture = true;
        onlineDataCapture = false;
        defaultTdol = true;
        terminalSupportAccountTypeSelection = false;

        defaultActionCodeMethod = ACTION_METHOD_1;
        cdaMethod = ACTION_METHOD_0;

        // These arrays are fixed hex text turned into bytes. parseConfig replaces all three with
        // no presence check.
        terminalType = ByteUtil.hexToBytesPadded("22", 2);
        terminalCapabilities = ByteUtil.hexToBytesPadded("E0E9C8", 6);
        additionalTerminalCapabilities = ByteUtil.hexToBytesPadded("F000F0F001", 10);
    }

    /**
     * Updates this object from hex TLV text. When 9F01, 9F02 or 9F03 is absent, the flags or codes
     * it carries keep their current values, so earlier or constructor values survive. The three
     * array tags are read without that check.
     */
    public void parseConfig(String value) {
        BerTlvParser jpbocTlvParser = new BerTlvParser();
        byte[] data = ByteUtil.hexToBytes(value);
        BerTlvs jpbocTlvTree = jpbocTlvParser.parse(data, 0, data.length);

        String pseFlag;

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PSE_FLAGS))) != null)
        {
            byte[] bytes = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PSE_FLAGS)))).getBytesValue();
            // The value must hold at least 25 bytes (50 hex characters). A shorter one makes
            // substring throw StringIndexOutOfBoundsException after the flags before it have
            // already been set. Bytes after byte24 are ignored.
            pseFlag = ByteUtil.bytesToHex(bytes, 0, bytes.length);

            // each flag is one byte, two hex characters: "01" means enabled
            pse = (pseFlag.substring(0, 2)).equals("01");
            // Any byte other than 01, such as 02 or FF, reads as false, and a later encode writes
            // it back as 00. Letter case does not matter because 01 has no hex letters.
            cardHolderConfirm = (pseFlag.substring(2, 4)).equals("01");
            preferredDisplayOrder = (pseFlag.substring(4, 6)).equals("01");
            languageSelect = (pseFlag.substring(6, 8)).equals("01");
            revocationOfIssuerPublicKey = (pseFlag.substring(8, 10)).equals("01");
            defaultDdol = (pseFlag.substring(10, 12)).equals("01");
            bypassPinEntry = (pseFlag.substring(12, 14)).equals("01");
            subsequentBypassPinEntry = (pseFlag.substring(14, 16)).equals("01");
            getdataForPinTryCounter = (pseFlag.substring(16, 18)).equals("01");
            floorLimitChecking = (pseFlag.substring(18, 20)).equals("01");
            randomTransactionSelection = (pseFlag.substring(20, 22)).equals("01");
            velocityChecking = (pseFlag.substring(22, 24)).equals("01");
            transactionLog = (pseFlag.substring(24, 26)).equals("01");
            exceptionFile = (pseFlag.substring(26, 28)).equals("01");
            terminalActionCode = (pseFlag.substring(28, 30)).equals("01");
            tacIacDefaultSkip = (pseFlag.substring(30, 32)).equals("01");
            cdaFailureDetected = (pseFlag.substring(32, 34)).equals("01");
            forcedOnline = (pseFlag.substring(34, 36)).equals("01");
            forcedAcceptance = (pseFlag.substring(36, 38)).equals("01");
            advices = (pseFlag.substring(38, 40)).equals("01");
            issuerReferral = (pseFlag.substring(40, 42)).equals("01");
            batchDataCapture = (pseFlag.substring(42, 44)).equals("01");
            onlineDataCapture = (pseFlag.substring(44, 46)).equals("01");
            defaultTdol = (pseFlag.substring(46, 48)).equals("01");
            terminalSupportAccountTypeSelection = (pseFlag.substring(48, 50)).equals("01");
        }

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_2))) != null)
        {
            // The value is read as an integer and cast to byte, which keeps only its low 8 bits.
            defaultActionCodeMethod = (byte) ((jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_2)))).getIntValue());
        }

        if(jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_3))) != null)
        {
            cdaMethod = (byte) ((jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_3)))).getIntValue());
        }
        // find returns null for a missing tag, as the checks above rely on. Input without 9F04,
        // 9F05 or 9F06 therefore ends in a NullPointerException, after the earlier fields were
        // already updated.
        terminalType = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_4)))).getBytesValue();
        terminalCapabilities = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_5)))).getBytesValue();
        additionalTerminalCapabilities = (jpbocTlvTree.find(new BerTag(HexUtil.fromHex(TAG_PARAM_6)))).getBytesValue();
    }

    /**
     * Writes one flag as two hex characters, 01 for true and 00 for false, so each flag becomes
     * exactly one byte once encode converts the text.
     */
    public final void appendFlag(boolean flag, StringBuilder value){
        if(flag){
            value.append("01");
        }else {
            value.append("00");
        }
    }

    /**
     * Builds the TLV in a fixed order: 9F01 with the flags, then 9F02 to 9F06. Unlike
     * AidList.build, the builder is made without a caller-supplied array.
     */
    public byte[] encode(){

        BerTlvBuilder jpbocTlvBuilder = new BerTlvBuilder((BerTag) null);

        // flagText ends with 50 characters, 25 pairs in the byteN order of the fields. hexToBytes
        // turns it into a 25-byte value, the minimum length parseConfig accepts.
        StringBuilder flagText = new StringBuilder();
        // byte0 ~ byte7
        appendFlag(pse, flagText);
        appendFlag(cardHolderConfirm, flagText);
        appendFlag(preferredDisplayOrder, flagText);
        appendFlag(languageSelect, flagText);
        appendFlag(revocationOfIssuerPublicKey, flagText);
        appendFlag(defaultDdol, flagText);
        appendFlag(bypassPinEntry, flagText);
        appendFlag(subsequentBypassPinEntry, flagText);

        //byte8 ~ byte15
        appendFlag(getdataForPinTryCounter, flagText);
        appendFlag(floorLimitChecking, flagText);
        appendFlag(randomTransactionSelection, flagText);
        appendFlag(velocityChecking, flagText);
        appendFlag(transactionLog, flagText);
        appendFlag(exceptionFile, flagText);
        appendFlag(terminalActionCode, flagText);
        appendFlag(tacIacDefaultSkip, flagText);

        //byte16 ~ byte23
        appendFlag(cdaFailureDetected,flagText);
        appendFlag(forcedOnline, flagText);
        appendFlag(forcedAcceptance, flagText);
        appendFlag(advices, flagText);
        appendFlag(issuerReferral, flagText);
        appendFlag(batchDataCapture, flagText);
        appendFlag(onlineDataCapture, flagText);
        appendFlag(defaultTdol, flagText);

        //byte24
        appendFlag(terminalSupportAccountTypeSelection, flagText);

        jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_PSE_FLAGS)), ByteUtil.hexToBytes( flagText.toString())));
        // The code is turned into decimal text by String.valueOf, and that text is passed to
        // hexToBytes as the 9F02 value; with the default ACTION_METHOD_1 the text is "1".
        StringBuilder defaultActionCodeMethodString = new StringBuilder(String.valueOf(defaultActionCodeMethod));
        jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_PARAM_2)), ByteUtil.hexToBytes(defaultActionCodeMethodString.toString())));
        // cdaMethod goes through the same decimal-text step under tag 9F03.
        StringBuilder cdaMethodString = new StringBuilder(String.valueOf(cdaMethod));
        jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_PARAM_3)), ByteUtil.hexToBytes(cdaMethodString.toString())));
        // The arrays are added with no length check, so whatever a setter or parseConfig stored is
        // written back.
        jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_PARAM_4)), terminalType));
        jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_PARAM_5)), terminalCapabilities));
        jpbocTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex(TAG_PARAM_6)), additionalTerminalCapabilities));

        byte[] data = jpbocTlvBuilder.buildArray();
        // The encoded bytes are logged with the prefix ConfigKernel:, and the same array is then
        // returned.
        HexLogger.logHex(data, 0, data.length, new StringBuilder("ConfigKernel:"), this.getClass());
        return data;
    }

    /**
     * 是否pse
     * @return
     */
    public boolean isPse() {
        return pse;
    }

    /**
     * Setters change only the field, and nothing is encoded until encode runs. A later parseConfig
     * with 9F01 present overwrites all 25 flags at once.
     */
    public void setPse(boolean pse) {
        this.pse = pse;
    }

    /**
     * 是否持卡人指令
     * @return
     */
    public  boolean isCardHolderConfirm() {
        return cardHolderConfirm;
    }
    public  void setCardHolderConfirm(boolean cardHolderConfirm) {
        this.cardHolderConfirm = cardHolderConfirm;
    }

    /**
     * 首选列表显示支持
     * @return
     */
    public boolean isPreferredDisplayOrder() {
        return preferredDisplayOrder;
    }
    public void setPreferredDisplayOrder(boolean preferredDisplayOrder) {
        this.preferredDisplayOrder = preferredDisplayOrder;
    }

    /**
     * 是否语言选择
     * @return
     */
    public boolean isLanguageSelect() {
        return languageSelect;
    }
    public void setLanguageSelect(boolean languageSelect) {
        this.languageSelect = languageSelect;
    }

    /**
     * 是否允许撤销发卡行公钥
     * @return
     */
    public boolean isRevocationOfIssuerPublicKey() {
        return revocationOfIssuerPublicKey;
    }
    public void setRevocationOfIssuerPublicKey(boolean revocationOfIssuerPublicKey) {
        this.revocationOfIssuerPublicKey = revocationOfIssuerPublicKey;
    }

    /**
     * 交易授权请求使用缺省DDOL
     * @return
     */
    public boolean isDefaultDdol() {
        return defaultDdol;
    }
    public void setDefaultDdol(boolean defaultDdol) {
        this.defaultDdol = defaultDdol;
    }

    /**
     * 是否支持旁路输入PIN
     * @return
     */
    public boolean isBypassPinEntry() {
        return bypassPinEntry;
    }
    public void setBypassPinEntry(boolean bypassPinEntry) {
        this.bypassPinEntry = bypassPinEntry;
    }

    /**
     * 是否支持后续旁路输入PIN
     * @return
     */
    public boolean isSubsequentBypassPinEntry() {
        return subsequentBypassPinEntry;
    }
    public void setSubsequentBypassPinEntry(boolean subsequentBypassPinEntry) {
        this.subsequentBypassPinEntry = subsequentBypassPinEntry;
    }

    /**
     * 支持获取PIN重试器
     * @return 是否允许执行此命令获取PIN重试器
     */
    public boolean isGetdataForPinTryCounter() {
        return getdataForPinTryCounter;
    }
    public void setGetdataForPinTryCounter(boolean getdataForPinTryCounter) {
        this.getdataForPinTryCounter = getdataForPinTryCounter;
    }

    /**
     * 脱机交易检查最小金额
     * @return
     */
    public boolean isFloorLimitChecking() {
        return floorLimitChecking;
    }
    public void setFloorLimitChecking(boolean floorLimitChecking) {
        this.floorLimitChecking = floorLimitChecking;
    }

    /**
     * 终端支持随机选择
     * @return
     */
    public boolean isRandomTransactionSelection() {
        return randomTransactionSelection;
    }
    public void setRandomTransactionSelection(boolean randomTransactionSelection) {
        this.randomTransactionSelection = randomTransactionSelection;
    }

    /**
     * 终端应有频度检测功能
     * @return
     */
    public boolean isVelocityChecking() {
        return velocityChecking;
    }
    public void setVelocityChecking(boolean velocityChecking) {
        this.velocityChecking = velocityChecking;
    }

    /**
     * 交易日志
     * @return
     */
    public boolean isTransactionLog() {
        return transactionLog;
    }
    public void setTransactionLog(boolean transactionLog) {
        this.transactionLog = transactionLog;
    }

    /**
     * 判断支持黑名单检查
     * @return
     */
    public boolean isExceptionFile() {
        return exceptionFile;
    }
    public void setExceptionFile(boolean exceptionFile) {
        this.exceptionFile = exceptionFile;
    }

    /**
     * 终端行为分析
     * @return
     */
    public boolean isTerminalActionCode() {
        return terminalActionCode;
    }
    public void setTerminalActionCode(boolean terminalActionCode) {
        this.terminalActionCode = terminalActionCode;
    }

    /**
     * TAC/IAC-缺省不能联机时忽略
     * @return
     */
    public boolean isTacIacDefaultSkip() {
        return tacIacDefaultSkip;
    }
    public void setTacIacDefaultSkip(boolean tacIacDefaultSkip) {
        this.tacIacDefaultSkip = tacIacDefaultSkip;
    }

    /**
     * 是否CDA失败
     * @return
     */
    public  boolean isCdaFailureDetected() {
        return cdaFailureDetected;
    }
    public  void setCdaFailureDetected(boolean cdaFailureDetected) {
        this.cdaFailureDetected = cdaFailureDetected;
    }

    /**
     * 是否强制联机
     * @return
     */
    public boolean isForcedOnline() {
        return forcedOnline;
    }
    public void setForcedOnline(boolean forcedOnline) {
        this.forcedOnline = forcedOnline;
    }

    /**
     * 是否强制承兑
     * @return
     */
    public boolean isForcedAcceptance() {
        return forcedAcceptance;
    }
    public void setForcedAcceptance(boolean forcedAcceptance) {
        this.forcedAcceptance = forcedAcceptance;
    }

    /**
     * Backs byte19 of 9F01, hex characters 38 to 40; it defaults to true.
     */
    public boolean isAdvices() {
        return advices;
    }
    public void setAdvices(boolean advices) {
        this.advices = advices;
    }

    /**
     * Backs byte20, hex characters 40 to 42; it defaults to true.
     */
    public boolean isIssuerReferral() {
        return issuerReferral;
    }
    public void setIssuerReferral(boolean issuerReferral) {
        this.issuerReferral = issuerReferral;
    }

    /**
     * Backs byte21, hex characters 42 to 44; it defaults to true.
     */
    public boolean isBatchDataCapture() {
        return batchDataCapture;
    }
    public void setBatchDataCapture(boolean batchDataCapture) {
        this.batchDataCapture = batchDataCapture;
    }

    /**
     * 是否支持联机数据抓取
     * @return
     */
    public boolean isOnlineDataCapture() {
        return onlineDataCapture;
    }
    public void setOnlineDataCapture(boolean onlineDataCapture) {
        this.onlineDataCapture = onlineDataCapture;
    }

    /**
     * Backs byte23, hex characters 46 to 48; it defaults to true.
     */
    public boolean isDefaultTdol() {
        return defaultTdol;
    }
    public void setDefaultTdol(boolean defaultTdol) {
        this.defaultTdol = defaultTdol;
    }

    /**
     * Backs byte24, the last flag, at hex characters 48 to 50; it is why 9F01 must hold at least
     * 25 bytes. It defaults to false.
     */
    public boolean isTerminalSupportAccountTypeSelection() {
        return terminalSupportAccountTypeSelection;
    }
    public void setTerminalSupportAccountTypeSelection(boolean terminalSupportAccountTypeSelection) {
        this.terminalSupportAccountTypeSelection = terminalSupportAccountTypeSelection;
    }

    /**
     * 默认拒绝码策略
     * @return
     */
    public byte getDefaultActionCodeMethod() {
        return defaultActionCodeMethod;
    }
    /**
     * Any byte value is kept, and encode writes it through its decimal text under 9F02.
     */
    public void setDefaultActionCodeMethod(byte defaultActionCodeMethod) {
        this.defaultActionCodeMethod = defaultActionCodeMethod;
    }

    /**
     * 动态认证策略
     * @return
     */
    public byte getCdaMethod() {
        return cdaMethod;
    }
    public void setCdaMethod(byte cdaMethod) {
        this.cdaMethod = cdaMethod;
    }

    /**
     * 终端类型
     * @return
     */
    public byte[] getTerminalType() {
        return terminalType;
    }
    /**
     * The array is stored by reference, so later changes the caller makes to it show up in encode
     * and toString.
     */
    public void setTerminalType(byte[] terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * 终端能力
     * @return
     */
    public byte[] getTerminalCapabilities() {
        return terminalCapabilities;
    }
    /**
     * Stored by reference like terminalType; encode writes it under 9F05.
     */
    public void setTerminalCapabilities(byte[] terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    /**
     * 附加终端能力
     * @return
     */
    public byte[] getAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }
    /**
     * Stored by reference; encode writes it under 9F06.
     */
    public void setAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities) {
        this.additionalTerminalCapabilities = additionalTerminalCapabilities;
    }

    /**
     * Lists every field in one line, with the arrays shown as hex via bytesToHex over their full
     * length. A null array set through a setter makes this throw NullPointerException. The labels
     * keep their own spellings and do not follow the field names.
     */
    @Override
    public String toString() {
        return "ConfigKernel [m_PSE=" + pse + ", m_CardHolderConfirm=" + cardHolderConfirm + ", m_PreferredDisplayOrder=" + preferredDisplayOrder
                + ", m_LanguateSelect=" + languageSelect
                + ", m_RevocationOfIssuerPublicKey=" + revocationOfIssuerPublicKey + ", m_Default_DDOL=" + defaultDdol 
                + ", m_Bypass_PIN_Entry=" + bypassPinEntry  + ", m_Subsequent_Bypass_PIN_Entry=" 
                + subsequentBypassPinEntry + ", m_Getdata_For_PIN_Try_Counter=" + getdataForPinTryCounter 
                + ", m_Floor_Limit_Checking=" + floorLimitChecking
                + ", m_Random_Transaction_Selection=" + randomTransactionSelection 
                + ", m_Velocity_Checking=" + velocityChecking  + ", m_TransactionLog=" + transactionLog 
                + ", m_Exception_File=" + exceptionFile
                + ", m_TerminalActionCode=" + terminalActionCode 
                +  ", m_TAC_IAC_Default_SkipedWhenUnableToGoOnline=" 
                + tacIacDefaultSkip +  ", m_CDA_FailureDetectedPriorTerminalActionAnalysis=" 
                + cdaFailureDetected + ", m_ForcedOnline=" + forcedOnline
                + ", m_ForcedAcceptance=" + forcedAcceptance + ", m_Advices=" + advices 
                + ", m_Issuer_Referral=" + issuerReferral + ", m_BatchDataCapture=" + batchDataCapture
                + ", m_OnlineDataCapture=" + onlineDataCapture + ", m_Default_TDOL=" + defaultTdol
                + ", m_Terminal_SupportAccountTypeSelection=" + terminalSupportAccountTypeSelection
                + ", m_DefaultActionCodeMethod=" + defaultActionCodeMethod + ", m_CDA_Method=" + cdaMethod
                + ", m_TerminalType=" + ByteUtil.bytesToHex(terminalType, 0, terminalType.length)
                + ", m_TerminalCapabilities=" + ByteUtil.bytesToHex( terminalCapabilities, 0,  terminalCapabilities.length)
                + ", m_AddtionalTerminalCapabilities=" + ByteUtil.bytesToHex(additionalTerminalCapabilities, 0, additionalTerminalCapabilities.length) + "]";
    }
}
