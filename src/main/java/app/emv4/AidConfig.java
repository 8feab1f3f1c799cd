package app.emv4;

import lombok.Getter;

/**
 * One AID parameter set, as written to (buildAidTlv/buildAidString) and read back from (parseAid) the kernel.
 */
@Getter
public class AidConfig {
    public String aid;
    public int keyIndex;
    public String appVersion;
    public int asi;
    public String acquirerId;
    public String tacDenial;
    public String tacOnline;
    public String tacDefault;
    public long floorLimit;
    public long threshold;
    public int maxTargetPercent;
    public int targetPercent;
    public String defaultDdol;
    public String tdol;
    public int version;
    public int cvmFlag;
    public long contactlessLimit;
    public long transactionLimit;
    public long txnLimit;
    public long cvmLimit;
    public long statusCheckLimit;
    public long offlineLimit;
    public String extraData;
    public ResultListener entryMode;
}
