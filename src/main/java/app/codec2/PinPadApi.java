/*
 * PIN pad operations run either through JFun natives or through Serial232Reader framed commands. A
 * framed command packs a payload with a command code, sends it with initBuffer, and reads the
 * reply with transceive, which also fills a 4-byte little-endian length buffer used by some
 * methods. Byte 0 of the reply is the device status; key material such as KSN, MAC and PIN blocks
 * follows at fixed offsets. Return codes: 255 when sending fails and 238 for null arrays.
 * Transceive failure gives 254 for commands with a 2000 or 5000 ms timeout and 3 for those with
 * 80000 ms. Initialization goes through PinpadUpdater.
 */
package app.codec2;

import android.content.Context;

import com.ex.trans.api.jni.JFun;

import app.codec5.ByteArrays;
import app.codec5.PinpadUpdater;
import bytecodec.BufferUtil;
import card.CardAttributes;
import card.CardInfo2;

public class PinPadApi {
    /**
     * Builds a PinpadUpdater from the context and listener and returns the result of update on the
     * given source.
     */
    public static int ppInitWithCallback(Context context, String source, PinpadUpdater.UpdateListener updateListener) {
        return new PinpadUpdater(context, updateListener).update(source);
    }

    /**
     * Same path, with a null context and a null source.
     */
    public static int ppInitNoContext(PinpadUpdater.UpdateListener updateListener) {
        return new PinpadUpdater(null, updateListener).update(null);
    }

    public static int ppWriteIcBcKey(byte[] key, int keyIndex, int keyType, int mode, int keyLength, int flag, byte[] checkValue) {
        return JFun.PPWriteIcBcKey_jni(key, keyIndex, keyType, mode, keyLength, flag, checkValue);
    }

    public static int ppWriteKey(int keyType, int keyIndex, byte[] key, int keyLength, int mode, byte[] checkValue) {
        return JFun.PPWriteKey_jni(keyType, keyIndex, key, keyLength, mode, checkValue);
    }

    public static int ppWriteMKey(int keyIndex, int keyLength, byte[] masterKey) {
        return JFun.PPWriteMKey_jni(keyIndex, keyLength, masterKey);
    }

    public static int ppWriteWKey(int masterKeyIndex, int workKeyIndex, int keyLength, byte[] workKey) {
        return JFun.PPWriteWKey_jni(masterKeyIndex, workKeyIndex, keyLength, workKey);
    }

    /**
     * Command 76 with a 9-byte payload: the type code as little-endian 16 bits at 0-1, three flag
     * bytes at 2-4, byte 5 left zero, and three attribute bytes at 6-8. ppReadParams decodes the
     * same positions.
     */
    public static int ppSetTransParams(CardInfo2 cardInfo, CardAttributes attributes) {
        byte[] request = new byte[16];
        BufferUtil.writeShortLE16(request, cardInfo.getTypeCode());
        request[2] = cardInfo.getFlagA();
        request[3] = cardInfo.getFlagB();
        request[4] = cardInfo.getFlagC();
        request[6] = attributes.getAttr1();
        request[7] = attributes.getAttr2();
        request[8] = attributes.getAttr3();
        int packFrame = Serial232Reader.packFrame(76, request, 9);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        byte[] response = new byte[128];
        // Only the status byte of the 128-byte reply is used.
        int transceive = Serial232Reader.transceive(76, response, new byte[4], 2000);
        if (transceive != 0) {
            return 254;
        }
        return response[0];
    }

    public static int dispAmount(byte[] amount, byte[] label) {
        return JFun.CoveDispAmt(amount, label);
    }

    /**
     * Command 110 with no payload and a 5000 ms timeout. The reply length comes back little-endian
     * in lenBuf and counts the status byte, so a length of 11 copies 10 bytes from offset 1 into
     * info.
     */
    public static int ppReadInfo(byte[] info) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        int packFrame = Serial232Reader.packFrame(110, request, 0);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        byte[] lenBuf = new byte[4];
        int transceive = Serial232Reader.transceive(110, response, lenBuf, 5000);
        if (transceive != 0) {
            return 254;
        }
        int readIntLE = BufferUtil.readIntLE(lenBuf);
        // A nonzero device status is returned before the length is checked.
        if (response[0] != 0) {
            return response[0];
        }
        // Returns 254 for lengths below 1, beyond the 600-byte reply, or needing more room than
        // info has.
        if (readIntLE < 1 || readIntLE > response.length || readIntLE - 1 > info.length) {
            return 254;
        }
        System.arraycopy(response, 1, info, 0, readIntLE - 1);
        return response[0];
    }

    /**
     * Command 45 asks for length random bytes. The count travels in one byte, hence the cap at
     * 255. random must hold length bytes, because the copy is sized by length rather than by the
     * reply.
     */
    public static int ppGetRandom(byte[] random, int length) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        if (random == null) {
            return 238;
        }
        if (length > 255) {
            length = 255;
        }
        request[0] = (byte) length;
        // If transceive succeeds without writing byte 0, the method returns -1 rather than 0.
        response[0] = -1;
        int packFrame = Serial232Reader.packFrame(45, request, 1);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(45, response, lenBuf, 2000);
        if (transceive != 0) {
            return 254;
        }
        System.arraycopy(response, 1, random, 0, length);
        return response[0];
    }

    /**
     * Command 77 with no payload. lenBuf gives the reply length including the status byte;
     * subtracting 1 leaves the payload length. That length must reach 9, because offsets up to 8
     * are read. Byte 5 is skipped, matching the zero byte that ppSetTransParams sends.
     */
    public static int ppReadParams(CardInfo2 cardInfo, CardAttributes attributes) {
        byte[] request = new byte[128];
        byte[] response = new byte[128];
        int packFrame = Serial232Reader.packFrame(77, request, 0);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        byte[] lenBuf = new byte[4];
        int transceive = Serial232Reader.transceive(77, response, lenBuf, 2000);
        if (transceive != 0) {
            return 254;
        }
        int readIntLE = BufferUtil.readIntLE(lenBuf) - 1;
        if (readIntLE < 9 || readIntLE > response.length - 1) {
            return 254;
        }
        byte[] payload = new byte[readIntLE];
        System.arraycopy(response, 1, payload, 0, readIntLE);
        cardInfo.setTypeCode(BufferUtil.readShortLE(payload));
        cardInfo.setFlagA(payload[2]);
        cardInfo.setFlagB(payload[3]);
        cardInfo.setFlagC(payload[4]);
        attributes.setAttr1(payload[6]);
        attributes.setAttr2(payload[7]);
        attributes.setAttr3(payload[8]);
        return response[0];
    }

    /**
     * Probes with command 255 and no payload. Returns -1 if sending fails, 1 when transceive
     * reports -2, 0 on success and 2 for any other transceive result. Timeouts of 100 ms or less
     * become 100.
     */
    public static int ppCheckState(int timeoutMs) {
        byte[] request = new byte[32];
        byte[] response = new byte[32];
        byte[] lenBuf = new byte[4];
        if (timeoutMs <= 100) {
            timeoutMs = 100;
        }
        int packFrame = Serial232Reader.packFrame(255, request, 0);
        if (Serial232Reader.initBuffer(request, packFrame) != 0) {
            return -1;
        }
        int transceive = Serial232Reader.transceive(255, response, lenBuf, timeoutMs);
        LogUtil.logWithCount("result:", transceive, "PPCheckState_Api");
        if (transceive == -2) {
            return 1;
        }
        return transceive == 0 ? 0 : 2;
    }

    public static int ppDes(int keyIndex, int keyType, int mode, byte[] input, int inputLength, byte[] output) {
        return JFun.PPDes_jni(keyIndex, keyType, mode, input, inputLength, output);
    }

    public static int ppDisAmt(byte[] amount, int mode) {
        return JFun.PPDisAmt_jni(amount, mode);
    }

    /**
     * Command 102 carrying the mode byte. Like the other 80000 ms commands, a transceive failure
     * returns 3, not 254.
     */
    public static int ppSetMode(int mode) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 600);
        ByteArrays.fillByte(response, (byte) 0, 600);
        request[0] = (byte) mode;
        int packFrame = Serial232Reader.packFrame(102, request, 1);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(102, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        return response[0];
    }

    /**
     * Command 105: key index, key type, mode and flag at 0-3, an 8-byte IV at 4-11 (all zero when
     * iv is null), a big-endian length at 12-13 and the data from 14. On status 0 the reply gives
     * a 10-byte KSN at 1-10 and a 16-byte MAC at 11-26.
     */
    public static int ppCalcMacBlock(int keyIndex, int keyType, int mode, byte[] iv, byte[] data, int dataLength, int flag, byte[] mac, byte[] ksn) {
        byte[] request = new byte[2048];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        byte[] zeroIv = new byte[12];
        ByteArrays.fillByte(request, (byte) 0, 2048);
        ByteArrays.fillByte(response, (byte) 0, 600);
        ByteArrays.fillByte(zeroIv, (byte) 0, 12);
        if (data == null || mac == null || ksn == null) {
            return 238;
        }
        request[0] = (byte) keyIndex;
        request[1] = (byte) keyType;
        request[2] = (byte) mode;
        request[3] = (byte) flag;
        if (iv == null) {
            System.arraycopy(zeroIv, 0, request, 4, 8);
        } else {
            System.arraycopy(iv, 0, request, 4, 8);
        }
        // For dataLength 300 the bytes are 1 and 44. The 2048-byte request leaves room for up to
        // 2034 data bytes after the 14-byte header.
        request[12] = (byte) (dataLength / 256);
        request[13] = (byte) (dataLength % 256);
        System.arraycopy(data, 0, request, 14, dataLength);
        int packFrame = Serial232Reader.packFrame(105, request, 14 + dataLength);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(105, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        if (response[0] != 0) {
            return response[0];
        }
        System.arraycopy(response, 1, ksn, 0, 10);
        System.arraycopy(response, 11, mac, 0, 16);
        return response[0];
    }

    /**
     * Command 100: key index, mode, a one-byte length, the data, 10 KSN bytes taken from ksn, then
     * flag. For example, dataLength 8 puts data at 3-10, the KSN at 11-20 and flag at 21, and
     * sends 22 bytes. Only the status comes back; data and ksn are inputs here.
     */
    public static int ppEncryptBlock(int keyIndex, int mode, int dataLength, byte[] data, byte[] ksn, int flag) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 600);
        ByteArrays.fillByte(request, (byte) 0, 600);
        if (data == null || ksn == null) {
            return 238;
        }
        request[0] = (byte) keyIndex;
        request[1] = (byte) mode;
        request[2] = (byte) dataLength;
        System.arraycopy(data, 0, request, 3, dataLength);
        System.arraycopy(ksn, 0, request, dataLength + 3, 10);
        request[dataLength + 13] = (byte) flag;
        int packFrame = Serial232Reader.packFrame(100, request, dataLength + 14);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(100, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        return response[0];
    }

    /**
     * Command 101 with the key index as the only payload byte. On status 0 it copies the 10-byte
     * KSN from reply bytes 1-10.
     */
    public static int ppGetPinCode(int keyIndex, byte[] ksn) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 600);
        ByteArrays.fillByte(response, (byte) 0, 600);
        if (ksn == null) {
            return 238;
        }
        request[0] = (byte) keyIndex;
        int packFrame = Serial232Reader.packFrame(101, request, 1);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(101, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        if (response[0] != 0) {
            return response[0];
        }
        System.arraycopy(response, 1, ksn, 0, 10);
        return response[0];
    }

    public static int ppGetExpress(byte[] express) {
        return JFun.PPGetExpress_jni(express);
    }

    /**
     * Command 104: key index, mode, flag, a big-endian two-byte length and the data, 5 +
     * dataLength bytes. On status 0 the reply gives the KSN at 1-10 and an 8-byte PIN block at
     * 11-18.
     */
    public static int ppGetPwdEx(int keyIndex, int mode, byte[] data, int dataLength, byte[] pinBlock, byte[] ksn, int flag) {
        byte[] request = new byte[2048];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 2048);
        ByteArrays.fillByte(response, (byte) 0, 600);
        if (data == null || pinBlock == null || ksn == null) {
            return 238;
        }
        request[0] = (byte) keyIndex;
        request[1] = (byte) mode;
        request[2] = (byte) flag;
        request[3] = (byte) (dataLength / 256);
        request[4] = (byte) (dataLength % 256);
        System.arraycopy(data, 0, request, 5, dataLength);
        int packFrame = Serial232Reader.packFrame(104, request, 5 + dataLength);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(104, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        if (response[0] != 0) {
            return response[0];
        }
        System.arraycopy(response, 1, ksn, 0, 10);
        System.arraycopy(response, 11, pinBlock, 0, 8);
        return response[0];
    }

    /**
     * Command 103: key index, mode, minimum and maximum length, the PAN length in one byte, then
     * the PAN. The reply is read the same way as in ppGetPwdEx.
     */
    public static int ppGetOnlinePin(int keyIndex, int mode, int minLength, int maxLength, byte[] pan, byte[] ksn, byte[] pinBlock) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 600);
        ByteArrays.fillByte(response, (byte) 0, 600);
        if (pan == null || ksn == null || pinBlock == null) {
            return 238;
        }
        request[0] = (byte) keyIndex;
        request[1] = (byte) mode;
        request[2] = (byte) minLength;
        request[3] = (byte) maxLength;
        request[4] = (byte) pan.length;
        // The length passes through a byte cast, so a PAN of 128 bytes or more gives a negative
        // count and arraycopy throws.
        System.arraycopy(pan, 0, request, 5, (byte) pan.length);
        int packFrame = Serial232Reader.packFrame(103, request, 5 + (byte) pan.length);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(103, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        if (response[0] != 0) {
            return response[0];
        }
        System.arraycopy(response, 1, ksn, 0, 10);
        System.arraycopy(response, 11, pinBlock, 0, 8);
        return response[0];
    }

    public static int ppGetPwd(int keyIndex, int minLength, int maxLength, byte[] pan, byte[] pinBlock, int timeout) {
        // the native side expects a zero-terminated buffer
        byte[] terminated = new byte[pan.length + 1];
        System.arraycopy(pan, 0, terminated, 0, pan.length);
        return JFun.PPGetPwd_jni(keyIndex, minLength, maxLength, terminated, pinBlock, timeout);
    }

    /**
     * Command 44 carries each parameter twice. Single bytes sit at 0-7. From byte 8 come four-byte
     * BufferUtil.writeInt values for key index, minimum, maximum and timeout at 8, 12, 16 and 20,
     * the display and input mode bytes at 24-25, and posX and posY at 26 and 30, 34 bytes in all.
     */
    public static int ppBuildPinRequest(int keyIndex, int minLength, int maxLength, byte[] output, int timeout, int displayMode, int inputMode, int posX, int posY) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        if (output == null) {
            return 238;
        }
        response[0] = -1;
        request[0] = (byte) keyIndex;
        request[1] = (byte) minLength;
        request[2] = (byte) maxLength;
        request[3] = (byte) timeout;
        request[4] = (byte) displayMode;
        request[5] = (byte) inputMode;
        request[6] = (byte) posX;
        request[7] = (byte) posY;
        byte[] intBuf = new byte[4];
        ByteArrays.fillByte(intBuf, (byte) 0, 4);
        BufferUtil.writeInt(intBuf, keyIndex);
        System.arraycopy(intBuf, 0, request, 8, 4);
        ByteArrays.fillByte(intBuf, (byte) 0, 4);
        BufferUtil.writeInt(intBuf, minLength);
        System.arraycopy(intBuf, 0, request, 12, 4);
        ByteArrays.fillByte(intBuf, (byte) 0, 4);
        BufferUtil.writeInt(intBuf, maxLength);
        System.arraycopy(intBuf, 0, request, 16, 4);
        ByteArrays.fillByte(intBuf, (byte) 0, 4);
        BufferUtil.writeInt(intBuf, timeout);
        System.arraycopy(intBuf, 0, request, 20, 4);
        request[24] = (byte) displayMode;
        request[25] = (byte) inputMode;
        ByteArrays.fillByte(intBuf, (byte) 0, 4);
        BufferUtil.writeInt(intBuf, posX);
        System.arraycopy(intBuf, 0, request, 26, 4);
        ByteArrays.fillByte(intBuf, (byte) 0, 4);
        BufferUtil.writeInt(intBuf, posY);
        System.arraycopy(intBuf, 0, request, 30, 4);
        int packFrame = Serial232Reader.packFrame(44, request, 34);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(44, response, lenBuf, 80000);
        if (transceive != 0) {
            return 3;
        }
        // Unlike ppReadInfo, the whole reply from byte 0, status included, is copied into output.
        // A length outside the reply or output returns 3.
        int outputLen = BufferUtil.readIntLE(lenBuf);
        if (outputLen < 0 || outputLen > response.length || outputLen > output.length) {
            return 3;
        }
        System.arraycopy(response, 0, output, 0, outputLen);
        return response[0];
    }

    public static int ppGetVersion(byte[] hardwareVersion, byte[] softwareVersion) {
        return JFun.PPGetVersion_jni(hardwareVersion, softwareVersion);
    }

    public static int ppMac(int keyIndex, int mode, byte[] data, int dataLength, byte[] mac, int flag) {
        return JFun.PPMac_jni(keyIndex, mode, data, dataLength, mac, flag);
    }

    /**
     * Command 72 with no payload and a 2000 ms timeout; returns only the status byte.
     */
    public static int ppGetStatus() {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] lenBuf = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 600);
        ByteArrays.fillByte(response, (byte) 0, 600);
        int packFrame = Serial232Reader.packFrame(72, request, 0);
        int initBuffer = Serial232Reader.initBuffer(request, packFrame);
        if (initBuffer != 0) {
            return 255;
        }
        int transceive = Serial232Reader.transceive(72, response, lenBuf, 2000);
        if (transceive != 0) {
            return 254;
        }
        return response[0];
    }

    public static void ppPowerOff() {
        JFun.PPPowerOff_jni();
    }

    public static void ppPowerOn() {
        JFun.PPPowerOn_jni();
    }

    public static int ppPreGetPwd(byte[] pan, int panLength, byte[] output, int timeout) {
        return JFun.PPPreGetPwd_jni(pan, panLength, output, timeout);
    }

    public static int ppReadPinPadSn(byte[] serialNumber) {
        return JFun.PPReadPinPadSn_jni(serialNumber);
    }

    public static int ppSavePinPadSn(byte[] serialNumber) {
        return JFun.PPSavePinPadSn_jni(serialNumber);
    }

    public static void ppScrClose() {
        JFun.PPScrCls_jni();
    }

    public static int ppSetBaud(int baudRate) {
        return JFun.PPSetBaude_jni(baudRate);
    }
}
