/*
 * Holds one application's terminal parameters as public fields, with fixed-size default buffers
 * and zeroed scalars, and renders them as one diagnostic line. toString prints byte arrays as hex
 * through PosUtils.bytesToHexString and numbers in decimal. It builds several runs of byte flags
 * through nested TraceUtil.appendTrace calls. Nothing here checks the values; whatever code fills
 * the fields decides which bytes of each buffer are meaningful.
 */
package app.emv2;

import com.pos.sdk.utils.PosUtils;

public class EmvAppList {
    @Override
    public String toString() {
        // Every segment ends with a comma and a space except the last one, useNoCVM, so the
        // finished string has no trailing separator.
        StringBuilder stringBuilder = new StringBuilder("PosEmvAppList:");
        stringBuilder.append("AppName= " + PosUtils.bytesToHexString(appName) + ", ");//应用名
        stringBuilder.append("AID= " + PosUtils.bytesToHexString(aid) + ", ");
        // Read these nested calls from the innermost outward. The chain starts with the AidLen
        // label, and each call takes a byte field, a separator, the outer builder and the next
        // label, covering aidLen through velocityCheck. The last label, FloorLimit, is completed
        // by appending the long floorLimit to the returned builder before its text is added.
        stringBuilder.append(TraceUtil.appendTrace(TraceUtil.appendTrace(TraceUtil.appendTrace(TraceUtil.appendTrace(
                TraceUtil.appendTrace(TraceUtil.appendTrace(TraceUtil.appendTrace(TraceUtil.appendTrace(
                new StringBuilder("AidLen= "), aidLen, ", ", stringBuilder, "SelFlag= "), selFlag, ", ", stringBuilder,
                "Priority= "), priority, ", ", stringBuilder, "TargetPer= "), targetPer, ", ", stringBuilder,
                "MaxTargetPer= "), maxTargetPer, ", ", stringBuilder, "FloorLimitCheck= "), floorLimitCheck, ", ",
                stringBuilder, "RandTransSel= "), randTransSel, ", ", stringBuilder, "VelocityCheck= "), velocityCheck,
                ", ", stringBuilder, "FloorLimit= ").append(floorLimit).append(", ").toString());
        stringBuilder.append("Threshold= " + threshold + ", ");
        stringBuilder.append("TACDenial= " + PosUtils.bytesToHexString(tacDenial) + ", ");
        stringBuilder.append("TACOnline= " + PosUtils.bytesToHexString(tacOnline) + ", ");
        stringBuilder.append("TACDefault= " + PosUtils.bytesToHexString(tacDefault) + ", ");
        stringBuilder.append("AcquierId= " + PosUtils.bytesToHexString(acquirerId) + ", ");
        stringBuilder.append("dDOL= " + PosUtils.bytesToHexString(ddol) + ", ");
        stringBuilder.append("tDOL= " + PosUtils.bytesToHexString(tdol) + ", ");
        stringBuilder.append("Version= " + PosUtils.bytesToHexString(version) + ", ");
        stringBuilder.append("RiskManData= " + PosUtils.bytesToHexString(riskManData) + ", ");
        // Same nested pattern for the flags onlinePinSupport, ecTsiFlag, ecTsiValue and ecTtlFlag.
        // The final label, ulECTTLVal, is completed by the long ecTtlValue.
        stringBuilder.append(TraceUtil.appendTrace(TraceUtil.appendTrace(TraceUtil.appendTrace(TraceUtil.appendTrace(
                new StringBuilder("OnlinePinSpt= "), onlinePinSupport, ", ", stringBuilder, "ucECTSIFlg= "), ecTsiFlag,
                ", ", stringBuilder, "ucECTSIVal= "), ecTsiValue, ", ", stringBuilder, "ucECTTLFlg= "), ecTtlFlag, ", ",
                stringBuilder, "ulECTTLVal= ").append(ecTtlValue).append(", ").toString());
        // Each of these three lines pairs an exists flag with its amount. One appendTrace call
        // handles the flag, and the long amount is appended to the result.
        stringBuilder.append(TraceUtil.appendTrace(new StringBuilder("IfContactlessTransMoneyLimitExist= "), contactlessTransLimitExists, ", ", stringBuilder, "ContactlessTransMoneyLimit= ").append(contactlessTransMoneyLimit).append(", ").toString());
        stringBuilder.append(TraceUtil.appendTrace(new StringBuilder("IfTermDoCvmMoneyLimitExist= "), termDoCvmLimitExists, ", ", stringBuilder, "TermDoCvmMoneyLimit= ").append(termDoCvmMoneyLimit).append(", ").toString());
        stringBuilder.append(TraceUtil.appendTrace(new StringBuilder("IfContactlessOfflineTransMoneyLimitExist= "), contactlessOfflineLimitExists, ", ", stringBuilder, "ContactlessOfflineTransMoneyLimit= ").append(contactlessOfflineTransMoneyLimit).append(", ").toString());
        stringBuilder.append("TermLeastTransLimit= " + termLeastTransLimit + ", ");

        stringBuilder.append("Capability= " + PosUtils.bytesToHexString(capability) + ", ");//终端性能
        // Here string concatenation turns the appendTrace result into text, and the ExCapability
        // hex follows it directly.
        stringBuilder.append(TraceUtil.appendTrace(new StringBuilder("useTC= "), useTc, ", ", stringBuilder, "ExCapability= ") + PosUtils.bytesToHexString(exCapability) + ", ");//终端附加性能
        stringBuilder.append("useATC= " + useAtc + ", ");

        stringBuilder.append("TMRD= " + PosUtils.bytesToHexString(tmrd) + ", ");
        stringBuilder.append("useTMRD= " + useTmrd + ", ");

        stringBuilder.append("TTQ= " + PosUtils.bytesToHexString(ttq) + ", ");
        stringBuilder.append("useTTQ= " + useTtq + ", ");

        stringBuilder.append("DF8B02= " + PosUtils.bytesToHexString(df8b02) + ", ");
        stringBuilder.append("useDF8B02= " + useDf8b02 + ", ");

        stringBuilder.append("NoCVM= " + PosUtils.bytesToHexString(noCvm) + ", ");
        stringBuilder.append("useNoCVM= " + useNoCvmFlag);

        return stringBuilder.toString();
    }

    /**
     * These array sizes are only defaults. toString passes each whole array to PosUtils, so any
     * unused trailing bytes are included in what gets formatted.
     */
    public byte[] appName = new byte[33];   //应用名
    public byte[] aid = new byte[17];   //应用标识
    /**
     * aidLen is kept apart from aid and is not used to trim it; toString passes the full aid
     * buffer.
     */
    public byte aidLen = 0;   //AID长度
    public byte selFlag = 0;   // 应用选择标志
    public byte priority = 0;  //终端的应用优先级
    public byte targetPer = 0;   //目标百分数
    public byte maxTargetPer = 0;  //最大目标百分数
    public byte floorLimitCheck = 0;  //是否检查最低限额
    public byte randTransSel = 0; //是否进行随机交易选择
    public byte velocityCheck = 0;   //是否执行频度检测
    /**
     * Amounts and limits are plain long values printed in decimal, with no scaling or currency
     * handling in this class.
     */
    public long floorLimit = 0;    //最低限额
    public long threshold = 0;   //阈值
    public byte[] tacDenial = new byte[6];   //拒绝行为代码
    public byte[] tacOnline = new byte[6];  //联机行为代码
    public byte[] tacDefault = new byte[6]; //缺省行为代码
    public byte[] acquirerId = new byte[6];   //收单行标识
    public byte[] ddol = new byte[256];  //终端默认的DDOL DOL
    public byte[] tdol = new byte[256];   //一般TDOL DOL

    public byte[] version = new byte[3];  //应用版本号
    public byte[] riskManData = new byte[10];

    public byte onlinePinSupport = 0;  //终端是否支持联机PIN
    public byte ecTsiFlag = 0;
    public byte ecTsiValue = 0;
    public byte ecTtlFlag = 0;     //是否支持电子现金交易最大金额设置
    public long ecTtlValue = 0;     //电子现金交易最大金额设置

    public byte contactlessTransLimitExists = 0;  //是否支持非接触读写器交易限额设置
    public long contactlessTransMoneyLimit = 0;   //非接触读写器交易限额
    public byte termDoCvmLimitExists = 0;   //是否支持终端持卡人验证限额
    public long termDoCvmMoneyLimit = 0;   //终端持卡人验证限额
    public byte contactlessOfflineLimitExists = 0;  //是否支持非接触读写器离线交易限额设置
    public long contactlessOfflineTransMoneyLimit = 0;   //非接触读写器离线交易限额
    public long termLeastTransLimit = 0;  //非接终端触最小交易额

    public byte[] capability = new byte[3];   //!<  terminal capability
    public byte useTc = 0;   //是否使用TC
    public byte[] exCapability = new byte[5];   //! < Additional Terminal Capability
    public byte useAtc = 0;   //! < use ATC

    public byte[] ttq = new byte[4];
    public byte useTtq = 0;   //是否使用TTQ
    /**
     * noCvm starts as a one-byte array rather than a sized zero buffer. The literal 00 on
     * useNoCvmFlag is an int literal equal to zero.
     */
    public byte[] noCvm = {0x00};
    public byte useNoCvmFlag = 00;

    public byte[] df8b02 = new byte[4];
    public byte useDf8b02 = 0;


    public byte[] tmrd = new byte[8];
    public byte useTmrd = 0;

    /**
     * timeOfTransaction and useTimeOfTransaction are not included in toString output.
     */
    public byte[] timeOfTransaction = new byte[3];   //9F21
    public byte useTimeOfTransaction = 0;
}
