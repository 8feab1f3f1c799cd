// Stand-in for the vendor POS SDK's com.pos.sdk.emvcore.PosTermInfo: the flags of the running EMV
// transaction (type 9C, forced online, bypass, exception file, EC support).
package com.pos.sdk.emvcore;

public class PosTermInfo {
    public byte bTransType;
    public byte bBypassPIN;
    public byte bExceptionFile;
    public byte bForcedOnline;
    public byte bHolderConfirm;
    public byte bSurportPSESel;
    public byte bTermEcSpt;

    @Override
    public String toString() {
        return "PosTermInfo{bTransType=" + bTransType + ", bForcedOnline=" + bForcedOnline + ", bBypassPIN=" + bBypassPIN
                + ", bExceptionFile=" + bExceptionFile + ", bTermEcSpt=" + bTermEcSpt + "}";
    }
}
