// Stand-in for the vendor POS SDK's com.pos.sdk.emvcore.PosEmvAppList: one terminal-supported EMV
// application (AID and its parameters), also used for the candidate list of a card.
package com.pos.sdk.emvcore;

public class PosEmvAppList {
    public byte[] AppName = new byte[33];
    public byte[] AID = new byte[17];
    public int AidLen;
    public int SelFlag;
    public int Priority;
    public int TargetPer;
    public int MaxTargetPer;
    public int FloorLimitCheck;
    public int RandTransSel;
    public int VelocityCheck;
    public long FloorLimit;
    public long Threshold;
    public byte[] TACDenial = new byte[6];
    public byte[] TACOnline = new byte[6];
    public byte[] TACDefault = new byte[6];
    public byte[] AcquierId = new byte[7];
    public byte[] dDOL = new byte[256];
    public byte[] tDOL = new byte[256];
    public byte[] Version = new byte[3];
    public byte[] RiskManData = new byte[10];
    public byte[] Capability = new byte[3];
    public byte[] ExCapability = new byte[5];
    public byte OnlinePinSpt;
    public long ContactlessTransMoneyLimit;
    public long ContactlessOfflineTransMoneyLimit;
    public long TermDoCvmMoneyLimit;
    public long TermLeastTransLimit;
    public int IfContactlessTransMoneyLimitExist;
    public int IfContactlessOfflineTransMoneyLimitExist;
    public int IfTermDoCvmMoneyLimitExist;
    public int ucECTSIFlg;
    public int ucECTSIVal;
    public int ucECTTLFlg;
    public long ulECTTLVal;
    public int useATC;
    public int useTC;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PosEmvAppList{AID=");
        for (int i = 0; i < AidLen && i < AID.length; i++) {
            sb.append(String.format("%02X", AID[i] & 0xff));
        }
        return sb.append(", SelFlag=").append(SelFlag).append(", FloorLimit=").append(FloorLimit).append('}').toString();
    }
}
