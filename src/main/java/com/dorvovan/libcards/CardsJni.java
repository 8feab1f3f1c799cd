/*
 * Declares the native card commands, grouped by name prefix (sdkRFMFP, sdkRF15693), plus a raw
 * pass-through and an ioctl call, all reached through a shared instance. Each returns an int from
 * native code. Array parameters are the only way results can come back to the caller, because
 * every other parameter is a primitive.
 */
package com.dorvovan.libcards;

public class CardsJni {
    /**
     * Created eagerly and returned by getInstance. The field is public and not final, so code that
     * assigns it changes what getInstance returns from then on.
     */
    public static CardsJni instance = new CardsJni(0);

    public CardsJni() {}

    public CardsJni(int i) {}

    public static CardsJni getInstance() {
        return instance;
    }

    /**
     * The caller allocates recvData and passes maxSize alongside it. Sizing recvData to match is
     * the caller's job.
     */
    public native int sdkRFCmdPassThrought(int mode, byte[] sendData, int sendLen, byte[] recvData, int maxSize);

    public native int RFCmdIoctl(int mode, int[] key, byte[] auth, int cmd, byte[] writeBlockData, int[] vinBuffer);

    public native int sdkRFMFPVcSupportLast(byte[] key, byte[] oldUid, char ver, byte[] newUid, byte[] nonce, byte[] crypto);

    public native int sdkRFMFPDecValue(short srcArea, int subValue, char authType, char value);

    public native int sdkRFMFPWriteValue(short targetArea, int value);

    public native int sdkRFMFPIncValue(short targetArea, int incValue, char transAuth, char value);

    public native int sdkRFMFPReadValue(short srcArea, int[] value);

    public native int sdkRFMFPAuthFirst(short authType, byte[] key, char keyType);

    public native int sdkRFMFPAuthNonFirst(short authType, byte[] keySeg);

    /**
     * Block numbers, key types and similar values are Java char, a 16-bit unsigned type, so
     * callers cast from int, e.g. (char) 4. Mode and area values are signed 16-bit short.
     */
    public native int sdkRFMFPRead(short mode, char authType, char startBlock, char endBlock, char keyType, byte[] key, int keyLen);

    public native int sdkRFMFPWrite(short mode, char authType, char startBlock, char endBlock, byte[] key, int keyLen);

    public native int sdkRFMFPCommitPerso(char auth);

    public native int sdkRFMFPWritePerso(short blockNumber, byte[] blockData, int blockDataLen);

    public native int sdkRFMFPGetVersion(byte[] hardware, int[] hardwareLen);

    public native int sdkRFMFPTransfer(short authType, char blockNumber);

    public native int sdkRFMFPResetAuth();

    public native int sdkRFMFPGetOriginalitySig(byte[] recvData, int[] recvLen);

    public native int sdkRFMFPDeselect();

    public native int sdkRF15693Select();

    /**
     * recvData must be allocated by the caller before the call, as with every read-style method
     * here.
     */
    public native int sdkRF15693Read(short mode, char blockNum, byte[] recvData);

    public native int sdkRF15693Write(char blockNum, char bytes, byte[] writeData);

    public native int sdkRF15693KeepCalm();

    public native int sdkRF15693ResetReady();

    public native int sdkRF15693LockBlock(char blockNum);

    public native int sdkRF15693WriteAfi(char afi);

    public native int sdkRF15693LockAfi();

    public native int sdkRF15693WriteDsfid(char writeData);

    public native int sdkRF15693LockDsfid();

    public native int sdkRF15693ReadSystemInfo(byte[] buff);

    public native int sdkRF15693ReadMulti(short mode, char startBlock, char num, byte[] buff);

    public native int sdkRF15693WriteMulti(short mode, char startBlock, char num, byte[] writeData);

    public native int sdkRF15693ReadSafetyInfo(char startBlock, char num, byte[] buff);
}
