/*
 * Sends one-command requests to a card device over Serial232Reader and turns each outcome into an
 * int status. Each method builds a request that is empty or carries one payload byte, frames it
 * with packFrame under its command number, stages it with initBuffer, then calls transceive with a
 * 2000 timeout argument. A failed initBuffer returns 255 and a failed transceive returns 254;
 * otherwise the first response byte is returned. reset discards every result, and readBlock also
 * unpacks a length-prefixed payload.
 */
package app.codec2;

import app.codec5.ByteArrays;
import bytecodec.BufferUtil;

public class CardCommands {

    public static final int BUFFER_SIZE = 2048;

    public static int queryStatus() {
        byte[] request = new byte[BUFFER_SIZE];
        byte[] response = new byte[BUFFER_SIZE];

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(91, request, 0)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(91, response, new byte[4], 2000) != 0) {
            return 254;
        }

        // response[0] is a signed byte, so device statuses of 0x80 and above come back as negative
        // ints, apart from the 255 and 254 failure codes.
        return response[0];
    }

    public static int setParam(int data) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] status = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, request.length);
        ByteArrays.fillByte(response, (byte) 0, response.length);

        // Only the low eight bits of data are sent, and packFrame is told the payload is one byte
        // long.
        request[0] = (byte) data;

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(96, request, 1)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(96, response, status, 2000) != 0) {
            return 254;
        }
        return response[0];
    }

    public static int queryVersion() {
        byte[] request = new byte[BUFFER_SIZE];
        byte[] response = new byte[BUFFER_SIZE];

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(90, request, 0)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(90, response, new byte[4], 2000) != 0) {
            return 254;
        }

        return response[0];
    }

    public static int readBlock(byte[] data, byte[] len) {
        byte[] request = new byte[BUFFER_SIZE];
        byte[] response = new byte[BUFFER_SIZE];
        int length;

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(94, request, 0)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(94, response, new byte[4], 2000) != 0) {
            return 254;
        }

        // 应答 '1' 时，第 1、2 字节为数据长度，其后为数据
        if (response[0] == '1') {
            // The length is big-endian: bytes 0x01 and 0x04 give 260, and data then receives
            // response[3] through response[262].
            length = ((response[1] & 0xFF) << 8) + (response[2] & 0xFF);
            // A length past the 2048-byte response (over 2045) or past the caller's data array
            // returns 254, the same code as a transceive failure, and leaves data and len
            // unwritten.
            if (length < 0 || length > response.length - 3 || length > data.length) {
                return 254;
            }
            // For any answer other than '1', neither len nor data is written.
            BufferUtil.writeShortLE16(len, (short) length);
            System.arraycopy(response, 3, data, 0, length);
        }

        return response[0];
    }

    public static void reset() {
        byte[] request = new byte[BUFFER_SIZE];
        byte[] response = new byte[BUFFER_SIZE];

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(92, request, 0)) != 0) {
            return;
        }
        // Frame and transceive failures are dropped silently, because the method reports no
        // status.
        Serial232Reader.transceive(92, response, new byte[4], 2000);
    }

    public static int setSwitch(boolean isOn) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] status = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, request.length);
        ByteArrays.fillByte(response, (byte) 0, response.length);

        // The payload is inverted relative to the flag: on sends 0 and off sends 1.
        if (isOn) {
            request[0] = 0;
        } else {
            request[0] = 1;
        }

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(95, request, 1)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(95, response, status, 2000) != 0) {
            return 254;
        }

        return response[0];
    }

    public static int queryState() {
        byte[] request = new byte[BUFFER_SIZE];
        byte[] response = new byte[BUFFER_SIZE];

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(93, request, 0)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(93, response, new byte[4], 2000) != 0) {
            return 254;
        }

        return response[0];
    }

}
