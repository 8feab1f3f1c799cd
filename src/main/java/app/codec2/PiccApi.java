/*
 * Reader commands reach the device in one of two ways. Some methods call JFun natives directly.
 * The rest build a payload in a scratch array, pass it to Serial232Reader.packFrame with a command
 * code, send the resulting frame length through initBuffer, and then call transceive with the same
 * code and a timeout; byte 0 of the reply is the device status. The framed methods share a set of
 * return codes: 255 when initBuffer fails and 254 when transceive fails or a reply length falls
 * out of range. Methods that check their array arguments return 238 on null.
 */
package app.codec2;

import android.util.Log;

import com.ex.trans.api.jni.JFun;

import app.codec5.ByteArrays;
import bytecodec.BufferUtil;
import apdu.ApduRequest;
import apdu.ApduResponse2;

public class PiccApi {
    /**
     * Passed as the transceive timeout by piccQueryCardInfo; the other framed commands here pass
     * 2000 ms directly.
     */
    public static final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * Static, so one value is shared by all callers in the process; it is written through
     * setReaderMode.
     */
    public static int readerMode;

    /**
     * Sends command 63 with an 8-byte payload: card type, mode and exactly six ATR bytes. The
     * reply status is mapped to 0, -1, -2 or -3 for statuses 0 to 3, and to -4 for any other
     * value, so a status of 7 returns -4.
     */
    public static int piccInit(byte cardType, byte mode, byte[] atr) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] cmdId = new byte[4];
        if (atr == null) {
            return 238;
        }
        // A shorter atr is zero-padded and a longer one is truncated to six bytes; for example, a
        // 4-byte array leaves bytes 4 and 5 of the field zero.
        byte[] atrBuf = new byte[6];
        if (atr.length >= 6) {
            System.arraycopy(atr, 0, atrBuf, 0, 6);
        } else {
            System.arraycopy(atr, 0, atrBuf, 0, atr.length);
        }
        request[0] = cardType;
        request[1] = mode;
        System.arraycopy(atrBuf, 0, request, 2, 6);
        // initBuffer must be given the frame length returned here, not the payload length 8.
        int frameLen = Serial232Reader.packFrame(63, request, 8);
        if (Serial232Reader.initBuffer(request, frameLen) != 0) {
            return 255;
        }
        // The same command code goes to transceive as to packFrame; cmdId receives output that
        // this method does not read.
        if (Serial232Reader.transceive(63, response, cmdId, 2000) != 0) {
            return 254;
        }
        int status = response[0];
        if (status == 0) {
            return 0;
        }
        if (status == 1) {
            return -1;
        }
        if (status == 2) {
            return -2;
        }
        return status == 3 ? -3 : -4;
    }

    /**
     * Payload of 7 bytes under command 66: key type, sector, offset, then the first four bytes of
     * key. key must hold at least four bytes or arraycopy throws. The reply status byte is
     * returned as is.
     */
    public static int piccReadBlock(byte keyType, byte sector, byte offset, byte[] key) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] cmdId = new byte[4];
        if (key == null) {
            return 238;
        }
        request[0] = keyType;
        request[1] = sector;
        request[2] = offset;
        System.arraycopy(key, 0, request, 3, 4);
        int frameLen = Serial232Reader.packFrame(66, request, 7);
        if (Serial232Reader.initBuffer(request, frameLen) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(66, response, cmdId, 2000) != 0) {
            return 254;
        }
        return response[0];
    }

    /**
     * Sends only the sector byte under command 64. key serves as the output buffer and receives
     * the data bytes when the status is 0.
     */
    public static int piccReadData(byte sector, byte[] key) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] cmdId = new byte[4];
        if (key == null) {
            return 238;
        }
        request[0] = sector;
        int frameLen = Serial232Reader.packFrame(64, request, 1);
        if (Serial232Reader.initBuffer(request, frameLen) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(64, response, cmdId, 2000) != 0) {
            return 254;
        }
        int status = response[0];
        if (status == 0) {
            // The length is big-endian in reply bytes 1 and 2; for example, 0x00, 0x10 gives 16
            // bytes copied from offset 3. The masks stop sign extension of bytes above 127.
            int dataLen = ((response[1] & 0xFF) << 8) | (response[2] & 0xFF);
            // Rejects lengths that would read past the 600-byte reply or overflow the caller's
            // array, returning 254 instead of throwing.
            if (dataLen > response.length - 3 || dataLen > key.length) {
                return 254;
            }
            System.arraycopy(response, 3, key, 0, dataLen);
        }
        return status;
    }

    /**
     * Command 65 with a 19-byte payload: key type, the fixed bytes 0 and 16, then a 16-byte key
     * field zero-padded or truncated from keyData.
     */
    public static int piccLoadKey(byte keyType, byte[] keyData) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] cmdId = new byte[4];
        if (keyData == null) {
            return 238;
        }
        byte[] keyBuf = new byte[16];
        if (keyData.length >= 16) {
            System.arraycopy(keyData, 0, keyBuf, 0, 16);
        } else {
            System.arraycopy(keyData, 0, keyBuf, 0, keyData.length);
        }
        request[0] = keyType;
        request[1] = 0;
        request[2] = 16;
        System.arraycopy(keyBuf, 0, request, 3, 16);
        int frameLen = Serial232Reader.packFrame(65, request, 19);
        if (Serial232Reader.initBuffer(request, frameLen) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(65, response, cmdId, 2000) != 0) {
            return 254;
        }
        return response[0];
    }

    public static int piccCheckEx(int cardType, byte[] challenge, byte[] response) {
        return JFun.PiccCheckEx_jni(cardType, challenge, response);
    }

    public static int piccCloseEx() {
        return JFun.PiccCloseEx_jni();
    }

    /**
     * Command 94 with a one-byte zero payload and the 5000 ms default timeout. On status 0 the
     * reply is split into uid, atr, reserved and mode; the status byte is returned in every case
     * that reaches the end.
     */
    public static int piccQueryCardInfo(byte[] uid, byte[] atr, byte[] reserved, byte[] mode) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] header = new byte[8];
        byte[] cmdId = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, 600);
        ByteArrays.fillByte(response, (byte) 0, 600);
        ByteArrays.fillByte(header, (byte) 0, 8);
        if (uid == null || atr == null || reserved == null || mode == null) {
            return 238;
        }
        int frameLen = Serial232Reader.packFrame(94, request, 1);
        if (Serial232Reader.initBuffer(request, frameLen) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(94, response, cmdId, DEFAULT_TIMEOUT_MS) != 0) {
            return 254;
        }
        int status = response[0];
        if (status == 0) {
            // the first three bytes after the status hold the lengths of the following fields
            System.arraycopy(response, 1, header, 0, 4);
            int atrLen = header[0];
            int reservedLen = header[1];
            int modeLen = header[2];
            // Lengths are signed bytes, so a value above 127 reads as negative and is rejected.
            // The sum check keeps every copy inside the 600-byte reply.
            if (atrLen < 0 || reservedLen < 0 || modeLen < 0
                    || uid.length < 4
                    || atrLen > atr.length || reservedLen > reserved.length || modeLen > mode.length
                    || 5 + atrLen + reservedLen + modeLen > response.length) {
                return 254;
            }
            System.arraycopy(response, 1, uid, 0, 4);
            System.arraycopy(response, 5, atr, 0, atrLen);
            // The fields follow one another from offset 5; for example, lengths 4, 2 and 1 place
            // atr at 5-8, reserved at 9-10 and mode at 11.
            int offset = 5 + atrLen;
            System.arraycopy(response, offset, reserved, 0, reservedLen);
            offset += reservedLen;
            System.arraycopy(response, offset, mode, 0, modeLen);
        }
        return status;
    }

    /**
     * Frames an APDU as command 84: four header bytes, a big-endian two-byte data length, the
     * data, a big-endian two-byte expected length and the trailer byte, 9 + dataLength bytes in
     * all. Null arguments make it return without touching response; send, receive and length
     * failures set status -86.
     */
    public static void piccIsoCommandEx2(ApduRequest request, ApduResponse2 response) {
        byte[] requestBuf = new byte[1024];
        byte[] frame = new byte[1024];
        byte[] cmdId = new byte[4];
        if (request != null && response != null) {
            Log.i("INFO", "PiccIsoCommandEx2_Api");
            ByteArrays.setBytesPrefix(requestBuf, request.header, 4);
            short dataLen = request.dataLength;
            // For dataLength 5 the length bytes are 0 and 5, the expected length lands at 11-12,
            // the trailer at 13, and 14 payload bytes are framed.
            requestBuf[4] = (byte) (dataLen / 256);
            requestBuf[5] = (byte) (dataLen % 256);
            ByteArrays.copyBytesSlice(requestBuf, 6, request.data, 0, dataLen);
            short expectedLen = request.expectedLength;
            requestBuf[6 + dataLen] = (byte) (expectedLen / 256);
            requestBuf[7 + dataLen] = (byte) (expectedLen % 256);
            requestBuf[8 + dataLen] = request.trailer;
            int frameLen = Serial232Reader.packFrame(84, requestBuf, 9 + dataLen);
            if (Serial232Reader.initBuffer(requestBuf, frameLen) != 0) {
                response.status = -86;
                return;
            }
            if (Serial232Reader.transceive(84, frame, cmdId, 2000) != 0) {
                response.status = -86;
                return;
            }
            // Reply layout: status, a big-endian length, the data, then sw1 and sw2 immediately
            // after the data.
            response.status = frame[0];
            response.dataLength = (short) ((frame[1] & 0xFF) * 256 + (frame[2] & 0xFF));
            // Requiring 5 + length to fit keeps the status, length and both status-word bytes
            // inside the 1024-byte frame. Data longer than response.data is also rejected.
            if (response.dataLength < 0 || 5 + response.dataLength > frame.length
                    || response.dataLength > response.data.length) {
                response.status = -86;
                return;
            }
            ByteArrays.copyBytesSlice(response.data, 0, frame, 3, response.dataLength);
            response.sw1 = frame[3 + response.dataLength];
            response.sw2 = frame[4 + response.dataLength];
        }
    }

    /**
     * The request is serialized with toBytes, the output buffer is sized by response.size(), and
     * parse fills response from what the native call wrote.
     */
    public static void piccIsoCommandEx(ApduRequest request, ApduResponse2 response) {
        byte[] outputBuf = new byte[response.size()];
        JFun.PiccIsoCommandEx_jni(request.toBytes(), outputBuf);
        response.parse(outputBuf);
    }

    public static int piccOpenEx() {
        return JFun.PiccOpenEx_jni();
    }

    public static int piccQpbocBalanceEx(byte[] balance) {
        return JFun.PiccQPBOCBalanceEx_jni(balance);
    }

    public static int piccQpbocDetailEx(byte[] detail) {
        return JFun.PiccQPBOCDetailEx_jni(detail);
    }

    public static int piccQpbocSaleEx(int amount, byte[] detail) {
        return JFun.PiccQPBOCSaleEx_jni(amount, detail);
    }

    public static int piccRemoveEx() {
        return JFun.PiccRemoveEx_jni();
    }

    /**
     * Command 88 with the mode as the only payload byte; returns the reply status.
     */
    public static int piccSetMode(byte mode) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] cmdId = new byte[4];
        request[0] = mode;
        int frameLen = Serial232Reader.packFrame(88, request, 1);
        if (Serial232Reader.initBuffer(request, frameLen) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(88, response, cmdId, 2000) != 0) {
            return 254;
        }
        return response[0];
    }

    public static void setReaderMode(int value) {
        readerMode = value;
    }

    /**
     * Command 73 wraps a raw frame: a 4-byte length written by BufferUtil.writeInt, then
     * requestLen bytes of request. packet is request.length + 12 bytes, leaving room for the
     * prefix.
     */
    public static int piccTransmitFrame(byte[] request, int requestLen, byte[] response) {
        byte[] packet = new byte[request.length + 12];
        byte[] framePayload = new byte[response.length + 10];
        byte[] cmdId = new byte[4];
        // 4-byte length prefix followed by the payload
        BufferUtil.writeInt(packet, requestLen);
        System.arraycopy(request, 0, packet, 4, requestLen);
        int frameLen = Serial232Reader.packFrame(73, packet, 4 + requestLen);
        if (Serial232Reader.initBuffer(packet, frameLen) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(73, framePayload, cmdId, 2000) != 0) {
            return 254;
        }
        // On status 0 the return value is the reply length instead of 0, read with
        // BufferUtil.readInt from bytes 1-4, with data starting at byte 5. A nonzero status is
        // returned unchanged.
        int status = framePayload[0];
        if (status == 0) {
            byte[] lenBuf = new byte[framePayload.length];
            System.arraycopy(framePayload, 1, lenBuf, 0, 4);
            int respLen = BufferUtil.readInt(lenBuf);
            // Keeps the copy within both framePayload past its 5 header bytes and the caller's
            // response array.
            if (respLen < 0 || respLen > framePayload.length - 5 || respLen > response.length) {
                return 254;
            }
            System.arraycopy(framePayload, 5, response, 0, respLen);
            status = respLen;
        }
        return status;
    }
}
