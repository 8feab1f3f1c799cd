// Stand-in for the vendor POS SDK's com.pos.sdk.security.PedKeyInfo: a PED key write request.
// srcKeyType 0 means the key comes in plain; otherwise it is encrypted under the key
// (srcKeyType, srcKeyIndex). keyMode 32 marks an SM4 key, anything else DES/3DES.
package com.pos.sdk.security;

public class PedKeyInfo {
    public int srcKeyType;
    public int srcKeyIndex;
    public int dstKeyType;
    public int dstKeyIndex;
    public int keyMode;
    public int keyLen;
    public byte[] keyData;

    public PedKeyInfo(int srcKeyType, int srcKeyIndex, int dstKeyType, int dstKeyIndex, int keyMode, int keyLen, byte[] keyData) {
        this.srcKeyType = srcKeyType;
        this.srcKeyIndex = srcKeyIndex;
        this.dstKeyType = dstKeyType;
        this.dstKeyIndex = dstKeyIndex;
        this.keyMode = keyMode;
        this.keyLen = keyLen;
        this.keyData = keyData;
    }

    @Override
    public String toString() {
        return "PedKeyInfo{src=" + srcKeyType + "/" + srcKeyIndex + ", dst=" + dstKeyType + "/" + dstKeyIndex
                + ", mode=" + keyMode + ", len=" + keyLen + "}";
    }
}
