/*
 * Wraps the device SDK's security, card and accessory managers in plain int-returning methods for
 * key loading, PIN and crypto operations, card readers and device information. For calls that fill
 * output, a method wraps the caller's array in a PosByteArray, calls the SDK, and copies the
 * holder's buffer back into the caller's array only when the result code shows success. Most
 * security methods build a PedKeyInfo and a PedKcvInfo and pass both to PedWriteKey. Several TPK,
 * TAK and TRK writers first store the same key bytes as a type-5 key at a neighbouring index, then
 * write the requested key and return only that second result. The three manager fields are the
 * only shared state, and every method reads them directly.
 */
package app.pos.device;

import app.util.HexUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import logging.Logger;
import app.payment.LogUtil;

public class PosSecurityFacade {

    /**
     * The one argument fills both parameters of PedSetIntervalTime, so both intervals always get
     * the same value.
     */
    public int setPinIntervalTime(int i) {
        return securityManager.PedSetIntervalTime(i, i);
    }

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int KEY_NONE_0 = 0;
    public int validateByteArray(byte[] data) {
        new PosByteArray(data, data.length);
        return -1;
    }

    public int verifyOnlinePin(Activity activity, int mode, String panStr, String pinStr, byte[]
            pinBlockArray, byte[] ksnArray, byte[] extraArray, byte flag, long timeoutLong) {
        return -1;
    }

    /**
     * The modulus, exponent and PIN-block arrays are bundled into one PedRsaPinKey for the SDK
     * call.
     */
    public int verifyCipherPin(Activity activity, int pinAlgo, String panStr,
                                int byteLengthOne, byte[] modulusArray, int exponentLength, byte[]
                                        exponentArray, int pinBlockLength, byte[] pinBlockArray, int verifyMode, long
                                        timeout, int dataLength, byte[] data) {
        PedRsaPinKey pedRsaPinKey = new PedRsaPinKey(modulusArray, exponentArray, pinBlockArray);
        // The timeout is narrowed from long to int by the cast, so values above Integer.MAX_VALUE
        // wrap. For example, 3,000,000,000 becomes -1,294,967,296.
        return securityManager.PedVerifyCipherPin(pinAlgo,
                verifyMode, (int) timeout,
                panStr, pedRsaPinKey);
    }

    public int verifyPlainPin(Activity activity, int pinAlgo, String panStr,
                               int modulusLengthInt, int exponentLengthInt,
                               int option, byte[] data) {
        // The SDK receives the algorithm, the two int arguments in the order given, and the PAN.
        return securityManager.PedVerifyPlainPin(pinAlgo, modulusLengthInt, exponentLengthInt, panStr);
    }

    public static final int KEY_ZERO = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_9 = 9;

    /**
     * Passing a null kcvArray turns off the KCV check: the flag becomes 0 and a zeroed 5-byte
     * array fills the slot. A non-null array is passed with flag 1. The key goes in as key type 3
     * at tpkKeyIndex, with zeroKeyIndex in the second PedKeyInfo position.
     */
    public int writeTpkWithKcv(int zeroKeyIndex, int tpkKeyIndex, byte[] tpkKeyArray, int tpkLongInt, byte[] kcvArray) {
        int kcvLengthOne;
        if (kcvArray == null) {
            DebugLog.log(this, "PedWriteTPK 不校验 kcv", "PedWriteTPK Uncalibrated kcv");
            kcvLengthOne = 0;
            kcvArray = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTPK 校验 kcv", "PedWriteTPK Check KCV");
            kcvLengthOne = 1;
        }

        // The 0 in the fifth position differs from writeTpkIndexed, which passes 32 there. The key
        // length is passed as given and is not checked against tpkKeyArray.length.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 3, tpkKeyIndex, 0, tpkLongInt,
                tpkKeyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvArray);
        Logger.log(getClass(), "[pedKeyInfo] = " + pedKeyInfo.toString());
        Logger.log(getClass(), "[pedKcvInfo] = " + pedKcvInfo.toString());
        // Before the main write, the same bytes are stored as a type-5 key at tpkKeyIndex + 1. For
        // tpkKeyIndex 1, that is index 2. The method returns only PedWriteKey's code, so a failure
        // in this earlier write does not change the result.
        writeType5Key(zeroKeyIndex, tpkKeyIndex + 1, tpkKeyArray, tpkLongInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    /**
     * Calls the SDK with a null bundle and a 0 timeout argument. detectCardOnce and detectCardIdle
     * make the same call.
     */
    public int detectCard() {
        new Bundle();
        return cardManager.detectCard(null, 0);
    }

    public int removeCard() {
        Bundle bundle = new Bundle();
        // Uses the same bundle key as detectPiccCard, but with a fixed value instead of a
        // caller-chosen mode.
        bundle.putInt("picccard-mode", 0x52);
        return cardManager.removeCard(bundle);
    }

    /**
     * Unlike the security calls, success here is any result above 0. The attribute bytes are then
     * copied into data. If mAttribute is longer than data, System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    public int getCardAttribute(byte[] data) {
        PosCardInfo posCardInfo = new PosCardInfo(1, 0, 0, null, data);
        int cardInfo = cardManager.getCardInfo(1, posCardInfo);
        if (cardInfo > 0) {
            byte[] attribute = posCardInfo.mAttribute;
            System.arraycopy(attribute, 0, data, 0, attribute.length);
        }
        return cardInfo;
    }

    /**
     * The slot number travels in the bundle under "icccard-slot", and the reader is opened with
     * type 1.
     */
    public int openCardSlot(int slot) {
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", slot);
        return cardManager.open(1, bundle);
    }

    public int resetCard() {
        return cardManager.resetCard();
    }

    public int closeCard() {
        return cardManager.close();
    }

    public int dukptDes(int keyIndex, int mode, int flag, byte[] data, int dataLength,
                        byte[] autoplainDataIn,
                        byte[] ksn, byte[] encryptedOut, int keyType) {
        // Both holders are sized to the caller's arrays so the SDK has room to write the output
        // and the updated KSN.
        PosByteArray encryptedOutArray = new PosByteArray(encryptedOut, encryptedOut.length);
        PosByteArray ksnOutArray = new PosByteArray(ksn, ksn.length);
        // The SDK argument order differs from this method's: mode comes first, then keyIndex,
        // data, keyType and autoplainDataIn.
        int dukptDes = securityManager.PedDukptDes(mode, keyIndex, data, keyType, autoplainDataIn, ksnOutArray, encryptedOutArray);
        // Both outputs are copied back only on exactly 0. Each copy uses the holder buffer's
        // length, so a buffer longer than the caller's array throws IndexOutOfBoundsException.
        if (dukptDes == 0) {
            byte[] encryptedBuffer = encryptedOutArray.buffer;
            System.arraycopy(encryptedBuffer, 0, encryptedOut, 0, encryptedBuffer.length);
            byte[] ksnBuffer = ksnOutArray.buffer;
            System.arraycopy(ksnBuffer, 0, ksn, 0, ksnBuffer.length);
        }
        return dukptDes;
    }

    public static final int KCV_LEN_16 = 16;

    public int calDes(int type, int mode, byte[] key, byte[] autoplainDataOrOut, int autoplainLength) {
        PosByteArray autoplainDataOrOutArray = new PosByteArray(autoplainDataOrOut, autoplainDataOrOut.length);
        // The first attempt happens here, outside the loop, so a non-negative first result skips
        // the sleeps entirely.
        int calDesResult = securityManager.PedCalDes(type, autoplainLength, key, autoplainDataOrOutArray);
        int retryCounter = 0;
        // On a negative result wait 100 ms and retry, at most three more times
        while (calDesResult < 0) {
            // If the sleep is interrupted, the exception is printed and the loop carries on.
            // InterruptedException clears the thread's interrupt status, so callers no longer see
            // the interrupt.
            try {
                Thread.currentThread();
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check comes after the sleep, so when every call fails there are four calls and
            // four 100 ms sleeps, about 400 ms. Trace: call 1 fails, sleep, counter 0 so call 2
            // and counter becomes 1, and so on until after call 4 the counter is 3, the loop
            // sleeps once more and breaks.
            if (retryCounter >= 3) {
                break;
            }
            calDesResult = securityManager.PedCalDes(type, autoplainLength, key, autoplainDataOrOutArray);
            retryCounter++;
        }
        // Only an exact 0 copies the result back. A positive code is returned as is and leaves
        // autoplainDataOrOut untouched by this method.
        if (calDesResult == 0) {
            byte[] buffer = autoplainDataOrOutArray.buffer;
            System.arraycopy(buffer, 0, autoplainDataOrOut, 0, buffer.length);
        }
        return calDesResult;
    }

    /**
     * The requested length goes to the SDK, and the holder wraps the caller's array. On 0, the
     * holder's buffer is copied back, which requires msgDataInto to be at least that long.
     */
    public int getRandomInto(int len, byte[] msgDataInto) {
        PosByteArray msgData = new PosByteArray(msgDataInto, msgDataInto.length);
        int result = securityManager.PedGetRandom(len, msgData);
        if (result == 0) {
            byte[] buffer = msgData.buffer;
            System.arraycopy(buffer, 0, msgDataInto, 0, buffer.length);
        }
        return result;
    }

    /**
     * PedGetRandom's status code is not returned, so a caller sees only what the empty holder
     * contains afterwards.
     */
    public PosByteArray getRandomArray(int len) {
        PosByteArray msgData = new PosByteArray();
        securityManager.PedGetRandom(len, msgData);
        return msgData;
    }

    @SuppressLint({"NewApi"})
    public int readSdkVersion(byte[] receiveArray) {
        String sdkVersion = accessoryManager.getSdkVersion();
        // If getSdkVersion returns null, isEmpty throws NullPointerException before either branch
        // runs.
        if (!sdkVersion.isEmpty()) {
            // The version string is converted with HexUtil.stringToBytes using the string's full
            // length. The result is copied to the start of receiveArray, which must be large
            // enough for it.
            byte[] sdkBytes = HexUtil.stringToBytes(sdkVersion, sdkVersion.length());
            System.arraycopy(sdkBytes, 0, receiveArray, 0, sdkBytes.length);
            return 0;
        }
        return -1;
    }

    public String getSdkVersion() {
        return accessoryManager.getSdkVersion();
    }

    public int erase() {
        return securityManager.PedErase();
    }

    public int increaseDukptKsn(int keyIndex) {
        return securityManager.PedDukptIncreaseKsn(keyIndex);
    }

    /**
     * Follows the same KCV and companion-key steps as writeTpkWithKcv, but writes key type 4
     * instead of 3. The extra type-5 copy goes to takKeyIndex + 1.
     */
    public int writeTakWithKcv(int zeroKeyIndex, int takKeyIndex, byte[] takKeyArray, int takKeyLengthInt, byte[] kcvData) {
        int kcvLengthOne;
        if (kcvData == null) {
            DebugLog.log(this, "PedWriteTAK 不校验 kcv", "PedWriteTAK Uncalibrated kcv");
            kcvLengthOne = 0;
            kcvData = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTAK 校验 kcv", "PedWriteTAK check kcv");
            kcvLengthOne = 1;
        }

        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 4, takKeyIndex, 0, takKeyLengthInt, takKeyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvData);
        Logger.log(getClass(), "[pedKeyInfo] = " + pedKeyInfo.toString());
        Logger.log(getClass(), "[pedKcvInfo] = " + pedKcvInfo.toString());
        writeType5Key(zeroKeyIndex, takKeyIndex + 1, takKeyArray, takKeyLengthInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    /**
     * On 0, the response bytes and the status-word bytes are each copied back into their own
     * caller arrays. Any other code leaves both arrays as the SDK left them.
     */
    public int transmitApdu(byte[] apduArray, int param2Length, byte[] cardRespArray, byte[] swParamOut) {
        PosByteArray respArray = new PosByteArray(cardRespArray, cardRespArray.length);
        PosByteArray swArray = new PosByteArray(swParamOut, swParamOut.length);

        int transmitResultCode = cardManager.transmitApduToCard(apduArray, param2Length, respArray, swArray);
        if (transmitResultCode == 0) {
            byte[] respBuffer = respArray.buffer;
            System.arraycopy(respBuffer, 0, cardRespArray, 0, respBuffer.length);
            byte[] swBuffer = swArray.buffer;
            System.arraycopy(swBuffer, 0, swParamOut, 0, swBuffer.length);
        }
        return transmitResultCode;
    }


    /**
     * Writes key type 4 at the fixed index 2, with keyIndexOne in the second PedKeyInfo position
     * and no KCV check.
     */
    public int writeTakTypeTwo(int keyIndexOne, byte[] takKeyArray, int takLengthTwo) {
        PedKeyInfo keyInfo = new PedKeyInfo(2, keyIndexOne, 4, 2, 0, takLengthTwo, takKeyArray);
        byte[] checkData = new byte[5];
        PedKcvInfo kcvInfo = new PedKcvInfo(0, checkData);
        return securityManager.PedWriteKey(keyInfo, kcvInfo);
    }

    public int encryptPinStub(Activity activity, int mode, String panStr, String pinStr, byte[] data, byte flag, long timeout, byte[] srcArray) {
        return -1;
    }


    public int getMacDukpt(int keyIndex, int mode, byte[] dukptKey, byte[] desArray, byte[] ksnArray,
                            int flag) {
        PosByteArray desOut = new PosByteArray(desArray, desArray.length);
        PosByteArray ksnOut = new PosByteArray(ksnArray, ksnArray.length);
        // The SDK gets flag first, then keyIndex and dukptKey. The MAC output and KSN come back
        // through the two holders.
        int resultCodeMac = securityManager.PedGetMacDukpt(flag, keyIndex, dukptKey, desOut, ksnOut);
        if (resultCodeMac == 0) {
            byte[] desBuffer = desOut.buffer;
            System.arraycopy(desBuffer, 0, desArray, 0, desBuffer.length);
            byte[] ksnBuffer = ksnOut.buffer;
            System.arraycopy(ksnBuffer, 0, ksnArray, 0, ksnBuffer.length);
        }
        return resultCodeMac;
    }

    /**
     * Works like writeTpkWithKcv but passes 32 in the fifth PedKeyInfo position and does not log.
     * The companion copy goes through writeType5KeyIndexed, which also passes 32 there.
     */
    public int writeTpkIndexed(int zeroKeyIndex, int tpkIndex, byte[] keyArray, int keyLengthInt,
                               byte[] kcvArray) {
        int kcvLengthOne;
        if (kcvArray == null) {
            DebugLog.log(this, "PedWriteTPK 不校验 kcv", "PedWriteTPK Uncalibrated kcv");
            kcvLengthOne = 0;
            kcvArray = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTPK 校验 kcv", "PedWriteTPK check kcv");
            kcvLengthOne = 1;
        }
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 3, tpkIndex, 32, keyLengthInt, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvArray);
        writeType5KeyIndexed(zeroKeyIndex, tpkIndex + 1, keyArray, keyLengthInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTmkWithKcv(byte[] tmkArray, int keyIndex, int keyLengthInt, byte[] kcvArray) {
        int checkFlag;
        if (kcvArray == null) {
            DebugLog.log(this, "PedWriteTMK 不校验 kcv", "PedWriteTMK Uncalibrated KCV");
            checkFlag = 0;
            kcvArray = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTMK 校验 kcv", "PedWriteTMK Check KCV");
            checkFlag = 1;
        }

        // The second PedKeyInfo position is the fixed value 64 here, whereas the TPK, TAK and TRK
        // writers pass a caller-supplied zeroKeyIndex.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, 64, 2, keyIndex, 0, keyLengthInt, tmkArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(checkFlag, kcvArray);
        Logger.log(getClass(), "[pedKeyInfo] = " + pedKeyInfo.toString());
        Logger.log(getClass(), "[pedKcvInfo] = " + pedKcvInfo.toString());
        int result = securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
        // Only the result of this method is logged through LogUtil. The other writers log nothing
        // about their result.
        LogUtil.log("[PedWriteTMK] = ", result, getClass());
        return result;
    }

    public int writeTmkWithKcvSlot(byte[] keyArray, int keyIndex, int keyLength, byte[] kcvArray) {
        int kcvLengthOne;
        if (kcvArray == null) {
            DebugLog.log(this, "PedWriteTMK 不校验 kcv", "PedWriteTMK Uncalibrated KCV");
            kcvLengthOne = 0;
            kcvArray = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTMK 校验 kcv", "PedWriteTMK Check KCV");
            kcvLengthOne = 1;
        }

        // The first two PedKeyInfo positions are fixed at 1 and 1, in place of the 2 and caller
        // index used by writeTmkWithKcv.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(1, 1, 2, keyIndex, 0, keyLength, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTmkIndexed(byte[] buffArray, int keyIndex, int keyLength) {
        byte[] kcvArray = new byte[5];
        // Both leading PedKeyInfo positions are 0 and the fifth is 32. The KCV flag is always 0,
        // with a zeroed placeholder array.
        PedKeyInfo keyInfo = new PedKeyInfo(0, 0, 2, keyIndex, 32, keyLength, buffArray);
        PedKcvInfo kcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(keyInfo, kcvInfo);
    }

    public int writeTmkDefault(byte[] keyArray, int keyIndex, int keyLength, byte[] kcvDataArray) {
        // The flag is computed before the null argument is replaced below, so it reflects what the
        // caller passed. Moving this line after the replacement would always give 1.
        int kcvFlag = kcvDataArray == null ? 0 : 1;
        if (kcvDataArray == null) {
            DebugLog.log(this, "PedWriteTMK 不校验 kcv", "PedWriteTMK Uncalibrated KCV");
            kcvDataArray = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTMK 校验 kcv", "PedWriteTMK Check KCV");
        }

        // The KCV flag passed below is 1 only when the caller supplies KCV bytes, otherwise 0.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(1, 1, 2, keyIndex, 32, keyLength, keyArray);
        PedKcvInfo keyInfo = new PedKcvInfo(kcvFlag, kcvDataArray);
        return securityManager.PedWriteKey(pedKeyInfo, keyInfo);
    }

    /**
     * Goes by position, not by parameter name: keyLengthOne fills the key-index position and
     * keyTypeInt fills the key-length position. This matches where keyIndex and keyLength go in
     * writeTmkIndexed.
     */
    public int writeTmkPlain(byte[] keyArray, int keyLengthOne, int keyTypeInt)
    {
        byte[] arrayOfByte = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 2, keyLengthOne, 0, keyTypeInt, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, arrayOfByte);
        Logger.log(getClass(), "PedWriteTMK PedKeyInfo = " + pedKeyInfo.toString());
        Logger.log(getClass(), "PedWriteTMK PedKcvInfo = " + pedKcvInfo.toString());
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public static final int KCV_LEN_32 = 32;

    public int writeKeyWithOptionalKcv(int keyType, int keyIndex, int zeroKeyIndex,
                                       byte[] keyArray, int kcvLengthInt, byte[] kcvArray) {
        byte[] defaultKcv = new byte[5];
        // The key length comes from keyArray.length rather than from a parameter, so a null
        // keyArray throws NullPointerException here.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, keyType, keyIndex, 0, keyArray.length, keyArray);
        // kcvLengthInt is passed unchanged in both branches. A null kcvArray therefore only swaps
        // in the zeroed 5-byte array and can still be sent with a non-zero flag.
        PedKcvInfo pedKcvInfo = kcvArray != null ? new PedKcvInfo(kcvLengthInt, kcvArray) :
                new PedKcvInfo(kcvLengthInt, defaultKcv);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int setDateTime(byte[] dateTimeArray) {
        // The method returns 0 whatever setDateTime does, so a caller cannot detect a failure from
        // this return value.
        accessoryManager.setDateTime(dateTimeArray);
        return 0;
    }

    /**
     * These fields are initialized when the facade is constructed, before any method can run, even
     * though they appear after the methods. They are public and non-final, so a caller may replace
     * a manager, and every method uses the current value.
     */
    public PosSecurityManager securityManager = PosSecurityManager.getDefault();
    public PosCardManager cardManager = PosCardManager.getDefault();
    public PosAccessoryManager accessoryManager = PosAccessoryManager.getDefault();

    /**
     * On 0, the KSN for keyType is copied from the holder into ksnOut. Any other code is returned
     * without copying.
     */
    public int getDukptKsn(int keyType, byte[] ksnOut) {
        PosByteArray posByteArray = new PosByteArray(ksnOut, ksnOut.length);
        int ksn = securityManager.PedGetDukptKsn(keyType, posByteArray);
        if (ksn == 0) {
            byte[] array = posByteArray.buffer;
            System.arraycopy(array, 0, ksnOut, 0, array.length);
        }
        return ksn;
    }

    public int writeTakTypeSix(byte[] buffArray, int keyLengthInt) {
        byte[] kcvArray = new byte[5];
        // Writes key type 6 at the fixed index 4. No KCV check is made, and the caller's key
        // length is passed unchanged.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 6, 4, 0, keyLengthInt, buffArray);
        PedKcvInfo kcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, kcvInfo);
    }

    public int getCardSerialRaw(byte[] data) {
        // Here data goes in the fourth PosCardInfo position, whereas getCardAttribute passes it in
        // the fifth. On a result above 0, the serial number, not the attribute, is copied back.
        PosCardInfo posCardInfo = new PosCardInfo(4, 2, 0, data, null);
        int cardInfo = cardManager.getCardInfo(1, posCardInfo);
        if (cardInfo > 0) {
            byte[] serial = posCardInfo.mSerialNum;
            System.arraycopy(serial, 0, data, 0, serial.length);
        }
        return cardInfo;
    }

    public static final int TYPE_9 = 9;
    public int writeKeyDefault9(byte[] keyArray, int keyLength) {
        byte[] kcvArray = new byte[5];
        // Writes key type 9 at the fixed index 5, with both leading PedKeyInfo positions 0 and no
        // KCV check.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 9, 5, 0, keyLength, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public static final int TYPE_10 = 10;
    /**
     * The main key is type 3 at the fixed index 1 under zeroKeyIndex. The companion copy goes to
     * type 5 at index TYPE_10 through writeType5KeySlot, which always passes 1 in the second
     * position, whatever zeroKeyIndex is.
     */
    public int writeTpkWithKcvSlot(int zeroKeyIndex, byte[] keyArray, int keyLength, byte[] kcvArray) {
        int kcvFlag;
        if (kcvArray == null) {
            DebugLog.log(this, "PedWriteTPK 不校验 kcv", "PedWriteTPK Uncalibrated KCV");
            kcvArray = new byte[5];
            kcvFlag = 0;
        } else {
            DebugLog.log(this, "PedWriteTPK 校验 kcv", "PedWriteTPK Check KCV");
            kcvFlag = 1;
        }
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 3, 1, 0, keyLength, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvFlag, kcvArray);
        writeType5KeySlot(TYPE_10, keyArray, keyLength);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public static final int TYPE_11 = 11;
    /**
     * Writes key type 4 at the fixed index 2 with the optional KCV. First it stores a type-5 copy
     * at index TYPE_11, which writeType5KeySlot places under a fixed 1.
     */
    public int writeTakWithKcvSlot(int zeroKeyIndex, byte[] takKeyArray, int takLengthInt, byte[] kcvData) {
        int kcvLengthOne;
        if (kcvData == null) {
            DebugLog.log(this, "PedWriteTAK 不校验 kcv", "PedWriteTAK Uncalibrated kcv");
            kcvLengthOne = 0;
            kcvData = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTAK 校验 kcv", "PedWriteTAK check kcv");
            kcvLengthOne = 1;
        }

        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 4, 2, 0, takLengthInt, takKeyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvData);
        writeType5KeySlot(TYPE_11, takKeyArray, takLengthInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeKeyDefault12(byte[] keyArray, int keyLength) {
        byte[] kcvArray = new byte[5];
        // Writes key type 5 at the fixed index 12, with no KCV check.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, 12, 0, keyLength, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    /**
     * Writes key type 6 with 32 in the fifth position. First it stores an indexed type-5 copy at
     * trkIndex + 1. For trkIndex 3, the companion lands at 4.
     */
    public int writeTrkIndexed(int zeroKeyIndex, int trkIndex, byte[] trkArray, int trkLengthInt,
                               byte[] kcvData) {
        int kcvLengthOne;
        if (kcvData == null) {
            DebugLog.log(this, "PedWriteTRK 不校验 kcv", "PedWriteTRK Uncalibrated kcv");
            kcvLengthOne = 0;
            kcvData = new byte[5];
        } else {
            DebugLog.log(this, "PedWriteTRK 校验 kcv", "PedWriteTRK check kcv");
            kcvLengthOne = 1;
        }
        PedKeyInfo pedKeyInfo =
                new PedKeyInfo(2, zeroKeyIndex, 6, trkIndex, 32, trkLengthInt, trkArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvData);
        writeType5KeyIndexed(zeroKeyIndex, trkIndex + 1, trkArray, trkLengthInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int closeCardReader() {
        return cardManager.close();
    }

    public int detectCardOnce() {
        return cardManager.detectCard(null, 0);
    }

    public int writeKeyVar(int zeroKeyIndex, int keyIndexOne, int keyTypeInt, int keyLengthInt,
                           byte[] keyArray, int kcvLengthInt, int kcvMode, byte[] kcvArray) {
        // Only zeroKeyIndex, keyIndexOne and keyArray are passed to PedWriteKeyVar, in that order.
        return securityManager.PedWriteKeyVar(zeroKeyIndex, keyIndexOne, keyArray);
    }

    public static final int TYPE_12 = 12;
    /**
     * This helper backs the companion writes of writeTpkWithKcv, writeTakWithKcv and
     * writeTrkWithKcv. It always writes type 5 with the KCV flag 0 and 0 in the fifth position.
     */
    public int writeType5Key(int zeroKeyIndex, int tpkIndexAlt, byte[] keyArray, int keyLengthInt) {
        byte[] kcvArray = new byte[5];
        PedKeyInfo pedKeyInfo =
                new PedKeyInfo(2, zeroKeyIndex, 5, tpkIndexAlt, 0, keyLengthInt, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int openMagCardEncrypted(int encryptDataTtkidx, byte encryptDataMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("magcard-fetch-data-type", 2);
        bundle.putInt("magcard-encrypt-data-ttkidx", encryptDataTtkidx);
        // The byte mode is widened to int with sign extension, so (byte) 0x80 is stored as -128,
        // not 128.
        bundle.putInt("magcard-encrypt-data-mode", encryptDataMode);
        return cardManager.open(4, bundle);
    }

    public int openMagCard() {
        Bundle magCardParam = new Bundle();
        // This opens the same reader type (4) as openMagCardEncrypted, but with fetch-data-type 1
        // and no index or mode keys.
        magCardParam.putInt("magcard-fetch-data-type", 1);
        return cardManager.open(4, magCardParam);
    }

    /**
     * This helper backs the slot variants. The type argument becomes the key index (TYPE_10,
     * TYPE_11 or TYPE_12 from its callers), while the second PedKeyInfo position stays fixed at 1.
     */
    public int writeType5KeySlot(int type, byte[] keyArray, int keyLengthInt) {
        byte[] kcv = new byte[5];
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, 1, 5, type, 0, keyLengthInt, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, kcv);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTakTypeFive(int keyIndexOne, byte[] takKeyArray, int takLengthInt) {
        byte[] defaultData = new byte[5];
        // keyIndexOne becomes the index of a type-5 key, with both leading PedKeyInfo positions 0
        // and no KCV check.
        PedKeyInfo keyInfo = new PedKeyInfo(0, 0, 5, keyIndexOne, 0, takLengthInt, takKeyArray);
        PedKcvInfo kcvInfo = new PedKcvInfo(0, defaultData);
        return securityManager.PedWriteKey(keyInfo, kcvInfo);
    }

    public static final int TYPE_12_ALT = 12;
    /**
     * Like writeType5Key, except that the fifth PedKeyInfo position is KCV_LEN_32.
     * writeTpkIndexed, writeTrkIndexed and writeTakIndexed call it for their companion copy.
     */
    public int writeType5KeyIndexed(int zeroKeyIndex, int tpkIndex, byte[] keyArray, int keyLengthInt) {
        byte[] kcvArray = new byte[5];
        PedKeyInfo pedKeyInfo =
                new PedKeyInfo(2, zeroKeyIndex, 5, tpkIndex, KCV_LEN_32, keyLengthInt, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    /**
     * Same flow as writeTpkWithKcv, but the main key is type 6. The logged PedKeyInfo describes
     * the main key, and the type-5 copy goes to trkIndex + 1.
     */
    public int writeTrkWithKcv(int zeroKeyIndex, int trkIndex, byte[] trkArray,
                               int secretLength,
                               byte[] kcvArray) {
        int kcvFlag;
        if (kcvArray == null) {
            DebugLog.log(this, "PedWriteTRK 不校验 kcv", "PedWriteTRK Uncalibrated kcv");
            kcvFlag = 0;
            kcvArray = new byte[5];
        } else {
            kcvFlag = 1;
            DebugLog.log(this, "PedWriteTRK 校验 kcv", "PedWriteTRK check kcv");
        }

        PedKeyInfo pedKeyInfo =
                new PedKeyInfo(2, zeroKeyIndex, 6, trkIndex, 0, secretLength,
                        trkArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvFlag, kcvArray);
        Logger.log(getClass(), "[pedKeyInfo] = " + pedKeyInfo.toString());
        Logger.log(getClass(), "[pedKcvInfo] = " + pedKcvInfo.toString());
        writeType5Key(zeroKeyIndex, trkIndex + 1, trkArray, secretLength);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTdkIndexed(int keyIndexAlt12, byte[] keyArray, int keyLengthInt) {
        byte[] zeroKey = new byte[5];
        // Writes a type-5 key at the caller's index with both leading positions 0, KCV_LEN_32
        // fifth and no KCV check.
        PedKeyInfo pedKeyInfo =
                new PedKeyInfo(0, 0, 5, keyIndexAlt12, KCV_LEN_32, keyLengthInt, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, zeroKey);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTikWithKcv(int keyIndex, int keySystem, int keyLength, byte[] keyArray, byte[] ksnArray, int kcvMode, int reserved, byte[] kcvArray) {
        // Unlike the other writers, a null kcvArray is not replaced with a placeholder. kcvMode
        // and kcvArray go to the SDK exactly as given.
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvMode, kcvArray);
        return securityManager.PedWriteTIK(keyIndex, keySystem, keyLength, keyArray, ksnArray, pedKcvInfo);
    }

    public int detectCardWithTimeout() {
        // The same call as detectCard, but with a timeout argument of 30000 instead of 0.
        return cardManager.detectCard(null, 30000);
    }

    public int getMac(int desSize, int macAlgo, byte[] macKey, byte[] maxSize, int dataSize) {
        // Despite its name, maxSize is the output array. The MAC is copied into it from the holder
        // only when PedGetMac returns 0.
        PosByteArray macOut = new PosByteArray(maxSize, maxSize.length);
        int getMacResult = securityManager.PedGetMac(desSize, dataSize, macKey, macOut);
        if (getMacResult == 0) {
            byte[] dataArray = macOut.buffer;
            System.arraycopy(dataArray, 0, maxSize, 0, dataArray.length);
        }
        return getMacResult;
    }

    public int writeTakTypeEight(int keyIndexOne, byte[] takKeyArray, int takLengthInt,
                                 byte[] defaultData) {
        byte[] defaultDataKcv = new byte[5];
        // Writes key type 6 at the fixed index 8, with keyIndexOne in the second position and the
        // KCV flag always 0.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, keyIndexOne, 6, 8, 0, takLengthInt, takKeyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, defaultDataKcv);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int detectCardIdle() {
        return cardManager.detectCard(null, 0);
    }

    public int checkByteArray(byte[] data) {
        new PosByteArray(data, data.length);
        return -1;
    }

    public int pinInputStub(byte mode, byte[] data, byte dataLength, byte[] keyArray, byte[] ksnArray,
                            byte flag, byte[] outArray, byte outFlag, long timeout) {
        return -1;
    }

    public int writeKey(int keySystem, int zeroKeyIndex, int keyType, int keyIndex, int keyMode,
                        int keyLength, byte[] keyArray, int kcvMode, byte[] kcvArray) {
        // A kcvMode of 0 swaps in a zeroed 5-byte array. Any other mode sends kcvArray as given,
        // including null.
        byte[] kcvData = kcvMode == 0 ? new byte[5] : kcvArray;
        // Every PedKeyInfo field comes straight from the parameters, so this is the general form
        // that the fixed-value writers specialise.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(keySystem, zeroKeyIndex, keyType, keyIndex, keyMode, keyLength, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvMode, kcvData);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeKeyType5Index9(byte[] keyArray, int keyLength) {
        byte[] kcvArray = new byte[5];
        // Writes key type 5 at the fixed index 9 with no KCV check.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 5, 9, 0, keyLength, keyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, kcvArray);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTakPlain(byte[] keyArray, int keyLength) {
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 4, 2, 0, keyLength, keyArray);
        // This is the only writer that passes a null array in PedKcvInfo rather than a zeroed
        // 5-byte placeholder.
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, null);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTakIndexed(int zeroKeyIndex, int takIndex, byte[] takKeyArray, int takLengthInt,
                               byte[] kcvData) {
        int kcvLengthOne;
        if (kcvData == null) {
            DebugLog.log(this, "PedWriteTAK 不校验 kcv", "PedWriteTAK Uncalibrated kcv");
            kcvData = new byte[5];
            kcvLengthOne = 0;
        } else {
            DebugLog.log(this, "PedWriteTAK 校验 kcv", "PedWriteTAK check kcv");
            kcvLengthOne = 1;
        }
        // Key type 4 with 32 in the fifth position. The companion goes to takIndex + 1 through
        // writeType5KeyIndexed, which also uses 32.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 4, takIndex, 32, takLengthInt, takKeyArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvData);
        writeType5KeyIndexed(zeroKeyIndex, takIndex + 1, takKeyArray, takLengthInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int writeTrkWithKcvSlot(int zeroKeyIndex, byte[] trkArray, int trkLengthInt, byte[] kcvData) {
        int kcvLengthOne;
        if (kcvData == null) {
            DebugLog.log(this, "PedWriteTRK 不校验 kcv", "PedWriteTRK Uncalibrated kcv");
            kcvData = new byte[5];
            kcvLengthOne = 0;
        } else {
            DebugLog.log(this, "PedWriteTRK 校验 kcv", "PedWriteTRK check kcv");
            kcvLengthOne = 1;
        }
        // Writes key type 6 at the fixed index 6 under zeroKeyIndex. The type-5 copy goes to index
        // TYPE_12 under a fixed 1.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(2, zeroKeyIndex, 6, 6, 0, trkLengthInt, trkArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvLengthOne, kcvData);
        writeType5KeySlot(TYPE_12, trkArray, trkLengthInt);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public int readDataStub(byte[] data) {
        return -1;
    }

    public int detectPiccCard(int mode) {
        Bundle bundle = new Bundle();
        // The caller's mode is sent under "picccard-mode", the same key removeCard uses. Detection
        // runs with a 0 timeout argument.
        bundle.putInt("picccard-mode", mode);
        return cardManager.detectCard(bundle, 0);
    }

    public int getCardSerial(int index, byte[] data) {
        // Both PosCardInfo and getCardInfo use type 4 here, and the caller's index fills the third
        // position. On a result above 0, mSerialNum is copied into data.
        PosCardInfo posCardInfo = new PosCardInfo(4, 1, index, data, null);
        int cardInfo = cardManager.getCardInfo(4, posCardInfo);
        if (cardInfo > 0) {
            byte[] serial = posCardInfo.mSerialNum;
            System.arraycopy(serial, 0, data, 0, serial.length);
        }
        return cardInfo;
    }

    public int openCardTypeTwo() {
        // Opens reader type 2 with a null bundle, unlike openCardSlot, which supplies a slot
        // number.
        return cardManager.open(2, null);
    }

    public int hardwareSelfCheck(int mode) {
        return securityManager.SysHwSelfCheck(mode);
    }

    /**
     * Writes the plain protect key (TLK, key type 1 index 1) without KCV check.
     */
    public int writeProtectKey(byte[] tlkArray, int tlkLength) {
        PedKeyInfo pedKeyInfo = new PedKeyInfo(0, 0, 1, 1, 0, tlkLength, tlkArray);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(0, new byte[5]);
        return securityManager.PedWriteKey(pedKeyInfo, pedKcvInfo);
    }

    public String getKcv(int keyType, int keyIndex, int kcvMode, byte[] kcvData) {
        PedKcvInfo pedKcvInfo = new PedKcvInfo(kcvMode, kcvData);
        PosByteArray kcvOut = new PosByteArray();
        // The KCV is read into an empty holder. On 0, its first len bytes are returned as a string
        // through HexUtil.bytesToString. Any other code gives null, so callers must check for
        // null.
        if (securityManager.PedGetKcv(keyType, keyIndex, pedKcvInfo, kcvOut) == 0) {
            return HexUtil.bytesToString(kcvOut.buffer, 0, kcvOut.len);
        }
        return null;
    }

}
