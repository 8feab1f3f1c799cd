package app.codec2;

import app.codec5.ByteArrays;
import app.codec5.ByteUtils;
import app.codec5.ProtocolPacket;
import bytecodec.BufferUtil;
import com.ex.trans.api.jni.JFun;

import java.util.List;

public class ScreenDevice {

    /**
     * 指令 0x4A — 一个字符加一个 short 值
     */
    public static void sendCharConfig(char type, short value) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        int result = 0;
        byte[] status = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, request.length);
        ByteArrays.fillByte(response, (byte) 0, response.length);
        request[0] = (byte) type;
        byte[] valueBytes = new byte[4];
        ByteArrays.fillByte(valueBytes, (byte) 0, valueBytes.length);
        BufferUtil.writeShort(valueBytes, value);
        System.arraycopy(valueBytes, 0, request, 1, 4);
        result = Serial232Reader.initBuffer(request, Serial232Reader.packFrame(74, request, 3));
        if (result != 0) {
            return;
        }
        Serial232Reader.transceive(74, response, status, 50);
    }

    /**
     * 单字节指令 — 0x29
     */
    public static void sendByteCommand(int value) {
        byte[] request = new byte[32];
        byte[] response = new byte[32];
        byte[] status = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, request.length);
        ByteArrays.fillByte(response, (byte) 0, response.length);
        request[0] = (byte) value;
        int result = Serial232Reader.initBuffer(request, Serial232Reader.packFrame(41, request, 1));
        if (result != 0) return;
        Serial232Reader.transceive(41, response, status, 2000);
    }

    public static int ledOff(int led) {
        return JFun.LedLightOffEx_jni(led);
    }

    public static int ledOn(int led) {
        return JFun.LedLightOnEx_jni(led);
    }

    public static int sendTextRequest(String tag, int firstFlag, int secondFlag, String data, int options) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] status = new byte[4];
        byte[] lengthBytes = new byte[4];

        if (tag == null || tag.length() == 0 || data == null) {
            return 238;
        }

        // 格式: 长度(2) + tag + 长度(2) + data + 三个标志字节
        int tagLen = tag.length();
        BufferUtil.writeShort(request, tagLen);
        ByteArrays.copyStringSlice(request, 2, tag, 0, tagLen);
        int dataLen = data.length();
        BufferUtil.writeShort(lengthBytes, dataLen);
        System.arraycopy(lengthBytes, 0, request, 2 + tagLen, 2);
        int offset = tagLen + 4;
        ByteArrays.copyStringSlice(request, offset, data, 0, dataLen);
        offset += dataLen;

        request[offset] = (byte) firstFlag;
        request[offset + 1] = (byte) secondFlag;
        request[offset + 2] = (byte) options;

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(112, request, offset + 3)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(112, response, status, 3000) != 0) {
            return 254;
        }
        return response[0];
    }

    public static void setBacklight(int level) {
        JFun.ScrBackLightEx_jni(level);
    }

    public static void clearLine(int startLine, int endLine) {
        JFun.ScrClrLineEx_jni(startLine, endLine);
    }

    public static void clearScreen() {
        JFun.ScrClsEx_jni();
    }

    public static void displayText(int line, int column, String text, int mode) {
        byte[] textBytes = ByteUtils.encodeDefault(String.valueOf(text).concat("\u0000"));
        JFun.ScrDispEx_jni(line, column, textBytes, mode);
    }

    public static int setDisplayMessage(int mode, String firstText, String secondText) {
        byte[] firstBytes = ByteUtils.encodeDefault(String.valueOf(firstText).concat("\u0000"));
        byte[] secondBytes = ByteUtils.encodeDefault(String.valueOf(secondText).concat("\u0000"));
        return JFun.ScrDispSetEx_jni(mode, firstBytes, secondBytes);
    }

    public static void setFont(int font) {
        JFun.ScrFontSetEx_jni(font);
    }

    public static void setFrameColor(int red, int green, int blue) {
        JFun.ScrFrameSetColorEx_jni(red, green, blue);
    }

    public static void setGray(int level) {
        JFun.ScrGrayEx_jni(level);
    }

    /**
     * 指令 0x4F — 发送最多 10 条、每条 76 字节的记录
     */
    public static int sendItemList(List<ProtocolPacket> items, int reserved) {
        byte[] request = new byte[1024];
        byte[] response = new byte[1024];
        byte[] itemBytes = new byte[4];
        request[0] = (byte) items.size();
        int i = 0;
        for (; i < (items.size() < 10 ? items.size() : 10); i++) {
            itemBytes = items.get(i).toBytes();
            System.arraycopy(itemBytes, 0, request, 76 * i + 1, 76);
        }

        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(79, request, 76 * i + 1)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(79, response, new byte[4], 5000) != 0) {
            return 255;
        }
        return response[0];
    }

    /**
     * 发送带坐标的文本指令
     */
    public static int sendMessageWithCoords(String text, int posX, int posY) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] posXBytes = new byte[4];
        byte[] posYBytes = new byte[4];
        byte[] status = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, request.length);
        ByteArrays.fillByte(response, (byte) 0, response.length);
        ByteArrays.fillByte(posXBytes, (byte) 0, posXBytes.length);
        BufferUtil.writeInt(posXBytes, posX);
        System.arraycopy(posXBytes, 0, request, 0, 4);
        ByteArrays.fillByte(posYBytes, (byte) 0, posYBytes.length);
        BufferUtil.writeInt(posYBytes, posY);
        System.arraycopy(posYBytes, 0, request, 4, 4);
        byte[] textBytes = text.getBytes();
        request[8] = (byte) textBytes.length;
        ByteArrays.copyBytesSlice(request, 9, textBytes, 0, textBytes.length);
        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(78, request, textBytes.length + 9)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(78, response, status, 10000) != 0) {
            return 254;
        }
        return response[0];
    }

    /**
     *发送int类型数据
     */
    public static int sendIntCommand(int data) {
        byte[] request = new byte[600];
        byte[] response = new byte[600];
        byte[] status = new byte[4];
        ByteArrays.fillByte(request, (byte) 0, request.length);
        ByteArrays.fillByte(response, (byte) 0, response.length);
        BufferUtil.writeInt(request, data);
        if (Serial232Reader.initBuffer(request, Serial232Reader.packFrame(87, request, 4)) != 0) {
            return 255;
        }
        if (Serial232Reader.transceive(87, response, status, 2000) != 0) {
            return 254;
        }
        return response[0];
    }


}
