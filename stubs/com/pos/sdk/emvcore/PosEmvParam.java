// Stand-in for the vendor POS SDK's com.pos.sdk.emvcore.PosEmvParam: the EMV terminal parameters.
package com.pos.sdk.emvcore;

public class PosEmvParam {
    public byte[] MerchName = new byte[256];
    public byte[] MerchCateCode = new byte[2];
    public byte[] MerchId = new byte[15];
    public byte[] TermId = new byte[8];
    public byte TerminalType = 0x22;
    public byte[] Capability = {(byte) 0xE0, (byte) 0xF8, (byte) 0xC8};
    public byte[] ExCapability = {(byte) 0x6F, 0x00, (byte) 0xF0, (byte) 0xF0, 0x01};
    public byte TransCurrExp = 2;
    public byte ReferCurrExp = 2;
    public int ReferCurrCon;
    public byte[] CountryCode = {0x01, 0x56};
    public byte[] TransCurrCode = {0x01, 0x56};
    public byte[] ReferCurrCode = {0x01, 0x56};

    @Override
    public String toString() {
        return "PosEmvParam{TerminalType=" + TerminalType + ", TermId=" + new String(TermId).trim()
                + ", MerchId=" + new String(MerchId).trim() + "}";
    }
}
