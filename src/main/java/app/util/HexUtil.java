package app.util;

import android.text.TextUtils;

public class HexUtil {
    /**
     * 将一个十六进制字符转换成对应的数值(返回类型为byte类型)
     */
    public static byte hexCharToByte(char c) {
        // Only uppercase digits match; any other character yields -1. Callers uppercase their
        // input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * A null array gives an empty string. Output is always uppercase.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        String hexString = "0123456789abcdef";
        // 先将字节数组拆分为半字节数组
        int length = bytes.length;
        byte[] integers = new byte[2 * length];
        for (int i = 0; i < length; i++) {
            // Masking with 0xF after the shift drops sign extension, so each index stays in 0 to
            // 15.
            integers[2 * i] = (byte) ((bytes[i] >> 4) & 0xF);
            integers[2 * i + 1] = (byte) (bytes[i] & 0xF);
        }
        StringBuffer sb = new StringBuffer();
        // 然后遍历半字节数组，将16进制数字作为String字符串的index去获取对应的字符，从而构建16进制字符串
        for (int i = 0; i < integers.length; i++)
            sb.append(hexString.charAt(integers[i]));

        return sb.toString().toUpperCase();
    }

    public static byte[] intToBytesLE(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) i;
        bytes[1] = (byte) (i >>> 8);
        bytes[2] = (byte) (i >>> 16);
        bytes[3] = (byte) (i >>> 24);
        return bytes;
    }

    /**
     * 将16进制字符串转换成字节数据
     */
    public static byte[] hexToBytes(String hexString) {
        // Null or empty input gives null. An odd length drops the last character, so "ABC" yields
        // the single byte 0xAB.
        if (TextUtils.isEmpty(hexString)) return null;
        byte[] result = new byte[hexString.length() / 2];
        char[] hexcharArray = hexString.toUpperCase().toCharArray();// 将16进制字符串转成字符数组
        // 循环，每两个字符转成一个byte
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((hexCharToByte(hexcharArray[2 * i]) << 4) | hexCharToByte(hexcharArray[2 * i + 1]));
        }

        return result;
    }

    public static byte[] shortToBytesLE(short i) {
        byte[] result = new byte[2];
        for (int j = 0; j < result.length; j++) {
            result[j] = (byte) (i >>> (8 * j) & 0xFF);
        }

        return result;
    }

    /**
     * Reads exactly the first four bytes, big-endian; a shorter array throws. For example, 00 00
     * 01 2C gives 300.
     */
    public static int bytesToIntBE(byte[] value) {
        int i, x;
        x = 0;
        for (i = 0; i < 4; i++) {
            x = (x << 8) | (value[i] & 0xFF);
        }
        return x;
    }

    /**
     * 将一个int转成四byte，注意数据格式是高字节序
     *
     * @param i byte-sex:BigEndian
     * @return byte数组
     */
    public static byte[] intToBytesBE(int i) {
        byte[] result = new byte[4];
        for (int index = 0; index < result.length; index++) {
            result[index] = (byte) (i >>> 8 * (3 - index));
        }
        return result;
    }

    public static byte[] shortToBytesBE(short i) {
        byte[] result = new byte[2];

        result[0] = (byte) ((i >>> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);

        return result;
    }

    /**
     * Little-endian: 2C 01 00 00 gives 300. The array needs at least four bytes.
     */
    public static int bytesToIntLE(byte[] value) {
        return (value[0] & 0xFF) | ((value[1] & 0xFF) << 8) | ((value[2] & 0xFF) << 16) | ((value[3] & 0xFF) << 24);
    }


    /**
     * Unsigned: FF FF gives 65535, where bytesToShortBE gives -1.
     */
    public static int bytesToUnsignedShortBE(byte[] value) {
        int i, x;
        x = 0;
        for (i = 0; i < 2; i++) {
            x = (x << 8) | (value[i] & 0xFF);
        }
        return x;
    }

    public static short bytesToShortBE(byte[] value) {
        return (short) (((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
    }

    public static short bytesToShortLE(byte[] value) {
        return (short) ((value[0] & 0xFF) | ((value[1] & 0xFF) << 8));
    }

    /**
     * Pads each byte to two digits, so 0x0A becomes 0A. A null array throws.
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
}
