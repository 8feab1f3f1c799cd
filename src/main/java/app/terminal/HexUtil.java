package app.terminal;

public class HexUtil {
    public static String toHexString(byte[] bArr, int off, int len) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            stringBuffer.append(Integer.toHexString((bArr[i + off] & 240) >> 4));
            stringBuffer.append(Integer.toHexString(bArr[i + off] & 15));
        }
        return stringBuffer.toString().toUpperCase();
    }

    public static byte[] fromHexString(String s) {
        return fromHexStringPadded(s, s.length());
    }

    public static byte[] fromHexStringPadded(String s, int outLength) {
        if (outLength % 2 != 0) {
            outLength++;
        }
        while (s.length() < outLength) {
            s = "0" + s;
        }
        int length = s.length();
        byte[] bArr = new byte[(length / 2)];
        char[] charArray = s.toCharArray();
        int i = 0;
        for (int i2 = 0; i2 < length; i2 += 2) {
            // Lower-case hex digits are upper-cased in place before conversion
            int high = charArray[i2];
            if (high >= '0' && high <= '9') {
                high -= '0';
            } else {
                if (high >= 'a' && high <= 'f') {
                    charArray[i2] = (char) (high - 32);
                }
                high = charArray[i2] - 55;
            }
            int low = charArray[i2 + 1];
            if (low >= '0' && low <= '9') {
                low -= '0';
            } else {
                if (low >= 'a' && low <= 'f') {
                    charArray[i2 + 1] = (char) (low - 32);
                }
                low = charArray[i2 + 1] - 55;
            }
            bArr[i] = (byte) ((high << 4) + low);
            i++;
        }
        return bArr;
    }
}
