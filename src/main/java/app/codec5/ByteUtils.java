/*
 * Static helpers for the byte-level work of a packet codec: turning strings into bytes and back
 * under a charset, hex text to bytes and back, decimal digits packed two per byte as hex nibbles,
 * little-endian integers, cent amounts shown with two decimals, and trimming or slicing strings.
 * The public static charset field is shared state read by encodeDefault, decodeWithDefaultCharset
 * and the methods built on them, so setCharset changes their result for every caller. Most
 * conversions build a new array or string from their arguments alone. Charset failures are caught
 * and come back as null or a fallback value.
 */
package app.codec5;

import java.io.UnsupportedEncodingException;

public class ByteUtils {
    /**
     * Charset read by encodeDefault, decodeWithDefaultCharset, padIntBytes, padStringBytes,
     * decodeInt and utf8Bytes; it is static and mutable, so a change through setCharset is seen by
     * all of them at once.
     */
    public static String charset = "GBK";
    /**
     * 方向标识：左
     */
    public static String padLeft = "left";
    /**
     * 方向标识：右
     */
    public static String padRight = "right";
    /**
     * 系统默认的换行符
     */
    public final static String lineSeparator = System.getProperty("line.separator");

    /*将byte[]转换成String*/
    public static String bytesToString(byte[] strBuf, int strbegin, int strLen) {
        // Decodes with the platform default charset, not the charset field; strLen is a count of
        // bytes, not an end index.
        return new String(strBuf, strbegin, strLen);
    }

    /* 使用指定的编码将字节区间中的数据转换成String */
    public static String decodeRange(byte[] src, int begin, int end, String charset) {
        // A decoding failure yields an empty string rather than an exception.
        return decodeRangeOr(src, begin, end, charset, "");
    }

    /* 使用指定的编码将字节区间中的数据转换成String; 失败时，返回defaultValue */
    public static String decodeRangeOr(byte[] src, int begin, int end, String charset, String defaultValue) {
        String result;
        try {
            // The third argument is a length, so the range runs from begin inclusive to end
            // exclusive; a bad range and an unknown charset name both land in the catch and return
            // defaultValue.
            result = new String(src, begin, end - begin, charset);
        } catch (Exception ex) {
            result = defaultValue;
        }
        return result;
    }

    /** 使用指定的编码将buffer转换为String; 失败时，返回"" */
    public static String decodeCharset(byte[] buffer, String charset) {

        // A null buffer gives null while a decoding failure gives an empty string, so callers can
        // tell the two apart.
        if (buffer == null) {
            return null;
        }

        return decodeRangeOr(buffer, 0, buffer.length, charset, "");
    }

    /** 从pos处读取一个C-Style字符串（'\0'结尾）, 最长maxLen个字节 */
    public static String readCString(byte[] buffer, int pos, int maxLen) {
        // Precondition: pos through pos + maxLen - 1 must lie inside buffer, or the indexing
        // throws ArrayIndexOutOfBoundsException; a NUL at pos returns at once.
        if (buffer[pos] == '\0') {
            return "";
        }

        int len = 0;
        int end = pos + maxLen;

        // Counts bytes up to the first NUL or maxLen, whichever comes first; e.g. bytes 'A', 'B',
        // 0 with maxLen 8 give len 2 and "AB", decoded in the platform default charset.
        for (int i = pos; i < end; i++) {
            if (buffer[i] == '\0') {
                break;
            }
            len++;
        }

        return new String(buffer, pos, len);
    }

    /**
     * 判断文件名中是否包含路径分隔符
     * 
     * @param value
     *            文件名
     * @return <b>true</b>, 文件名中含有路径分隔符（"\\"或"/"）<br>
     *         <b>false</b>, 文件名中不包含路径分隔符（"\\"或"/"）
     */
    public static boolean containsPathSeparator(String value) {
        return value.indexOf('\\') >= 0 || value.indexOf('/') >= 0;
    }

    /** 将反斜杠（'\\'）变成正斜杠('/') */
    public static String toForwardSlashes(String value) {
        return value.replace('\\', '/');
    }

    public static String getCharset() {
        return charset;

    }

    /** 返回string中第1行（'\n'分隔） */
    public static String firstLine(String target) {
        // Only '\n' splits lines, so for "ab\r\ncd" the result is "ab\r" with the carriage return
        // kept.
        if (target == null || target.length() == 0) {
            return "";
        }

        String result = "";
        int idx = target.indexOf("\n");
        if (idx >= 0) {
            result = target.substring(0, idx);
        } else {
            result = target;
        }

        return result;
    }

    /** 返回string中第1行（'\n'分隔), 但不多于num个字符 */
    public static String firstLineUpTo(String target, int num) {
        // A non-positive num gives an empty string.
        if (target == null || target.length() == 0 || num <= 0) {
            return "";
        }

        String result = "";
        int lineLen = -1;
        int idx = target.indexOf("\n");
        if (idx < 0) {
            lineLen = target.length();
        } else {
            lineLen = idx;
        }
        // Takes the shorter of the first line and num; for "abc\ndef" with num 2, lineLen is 3 and
        // the result is "ab".
        int endIdx = num >= lineLen ? lineLen : num;
        result = target.substring(0, endIdx);
        return result;
    }

    /** 返回一个null字符串 */
    public static String nullString() {
        String result = null;
        return result;
    }

    /** 将一个字节按16进制转为字符串，供bytesToHex方法使用 */
    public static String byteToHex(byte bval) {
        // Masks to 0..255 so negative bytes map to their unsigned value; e.g. (byte) 0xAB gives
        // num 171, high digit 171 >> 4 = 10 ('A'), low digit 171 - 160 = 11 ('B'), so "AB".
        int num = bval & 0xFF;
        int d1;
        d1 = (num >> 4);
        char[] ch = new char[2];
        ch[0] = Character.toUpperCase(Character.forDigit(d1, 16));
        d1 = num - (d1 << 4);
        ch[1] = Character.toUpperCase(Character.forDigit(d1, 16));
        return new String(ch);
    }

    /** 将字节数组按16进制转为字符串 */
    public static String bytesToHex(byte[] bytes) {
        // Appends two uppercase hex digits per byte; an empty array gives an empty string and a
        // null array throws NullPointerException.
        String result = "";

        for (int i = 0; i < bytes.length; i++) {
            result = result + byteToHex(bytes[i]);
        }
        return result.toString();
    }

    /** 将字节数组按16进制转为字符串 */
    public static String bytesToHexRange(byte[] bytes, int idx, int length) {
        // A negative idx is raised to 0 and length is cut to the bytes left after idx, so a 4-byte
        // array with idx 2 and length 10 converts bytes 2 and 3; a negative length gives an empty
        // string.
        if (idx < 0) {
            idx = 0;
        }
        length = length <= bytes.length - idx ? length : bytes.length - idx;

        String result = "";
        for (int i = idx; i < idx + length; i++) {
            result = result + byteToHex(bytes[i]);
        }
        return result.toString();
    }

    /**
     * 16進制と表現されたStringをbyteの配列に変換
     * 
     * @param str16
     *            16進文字列
     * @return byte[]
     */
    public static byte[] hexToBytes(String str16) {
        // Two hex characters make one byte, high nibble first; with an odd length the last
        // character is ignored, e.g. "ABC" gives the single byte 0xAB. A non-hex character makes
        // packHexPair throw NumberFormatException.
        byte[] restByte = new byte[str16.length() / 2];
        // The string is encoded with the platform default charset, so the pairing assumes each hex
        // digit is one ASCII byte.
        byte[] bytes = str16.getBytes();
        for (int i = 0; i < str16.length() / 2; i++) {
            restByte[i] = packHexPair(bytes[i * 2], bytes[i * 2 + 1]);
        }
        return restByte;
    }
    public static byte[] intToBcd(int value) {
        // Decimal digits are read as hex nibbles, giving packed BCD; an odd digit count gets a
        // leading zero through padRight, e.g. 123 becomes "0123" and then {0x01, 0x23}.
        return parseHex(String.valueOf(value), padRight);
    }
    public static byte[] intToFixedBcd(int value,int length) {
        // The decimal string comes from StringUtil.padLeftInt with '0' and length * 2, then is
        // parsed as hex with padLeft, so an odd digit count would get a trailing zero.
        return parseHex(StringUtil.padLeftInt(value, '0', length*2),padLeft);
    }

    public static byte[] intToBytesLE(int val) {
        // Little-endian, lowest byte first; e.g. 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[] { (byte) (val & 0xFF), (byte) ((val >> 8) & 0xFF), (byte) ((val >> 16) & 0xFF),
                (byte) ((val >> 24) & 0xFF) };
    }

    public static byte[] longToBytesLE(long val) {
        // Only the low 32 bits are written, as four little-endian bytes, the same layout
        // bytesLEToLong reads back.
        return new byte[] { (byte) (val & 0xFF), (byte) ((val >> 8) & 0xFF), (byte) ((val >> 16) & 0xFF),
                (byte) ((val >> 24) & 0xFF) };
    }

    public static String xorToHex(byte[] bytes, int start, int end) {
        // Folds bytes start..end-1 into eight lanes by XOR, byte i going to lane i % 8 by its
        // absolute index, not i - start; e.g. bytes at 0 and 8 are XORed together into lane 0. The
        // lanes come back as 16 hex characters.
        byte[] temp = new byte[8];
        for (int i = start; i < end; i++) {
            int j = i % 8;
            int m = j + 1;
            m--;
            temp[m] ^= bytes[i];
        }

        String rest = bytesToHex(temp);
        rest = rest.toUpperCase();
        return rest;
    }

    /** 设置字符集 */
    public static void setCharset(String theCharset) {
        // Changes the shared charset for every later call that reads it, in any thread.
        charset = theCharset;
    }

    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        // Little-endian, b[0] holds the low byte; e.g. 0x1234 gives {0x34, 0x12}.
        b[1] = (byte) (n >> 8 & 255);
        b[0] = (byte) (n & 255);
        return b;
    }

    public static byte hexCharToNibble(char ch) {
        // Gives 0..15 for a hex digit in either case and -1 for any other character, since indexOf
        // then finds nothing.
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(ch));
    }

    public static String trimNullSafe(String value) {
        String result = "";
        // null gives an empty string instead of throwing.
        if (value != null) {
            result = value.trim();
        }
        return result;
    }

    public static String trimChar(String value, char charToTrim) {
        if (value == null) {
            return "";
        }

        int begin = 0;
        int last = value.length();
        // Moves begin right and last left past runs of charToTrim; e.g. "00120" with '0' keeps
        // indices 2..3 and returns "12". When every character matches, begin reaches last and the
        // result is empty.
        while (begin < value.length()) {
            if (value.charAt(begin) != charToTrim) {
                break;
            }
            begin++;
        }

        while (last > 0) {
            if (value.charAt(last - 1) != charToTrim) {
                break;
            }
            last--;
        }

        if (begin >= last) {
            return "";
        } else {
            return value.substring(begin, last);
        }
    }

    public static String trimLeadingChar(String value, char charToTrim) {
        if (value == null) {
            return "";
        }
        int begin = 0;
        int last = value.length();
        // Only leading copies are removed; e.g. "0012" with '0' gives "12", and a string made only
        // of that character gives an empty string.
        while (begin < last) {
            if (value.charAt(begin) != charToTrim) {
                break;
            }
            begin++;
        }
        if (begin >= last) {
            return "";
        } else {
            return value.substring(begin, last);
        }
    }

    /**
     * 将字节数组按16进制字符串解析为以分为单位的金额，并转换为带小数点的金额（元.分）
     * 
     * @param bytes
     * @return
     */
    public static String bytesToMoney(byte[] bytes) {
        // The bytes are read as BCD: their hex text is parsed as a decimal number of cents, so a
        // nibble above 9 or a value above Integer.MAX_VALUE throws NumberFormatException. E.g.
        // {0x00, 0x50} gives "0050", then 50, padded to "050", then "0.50".
        int number = Integer.parseInt(bytesToHexChars(bytes));
        String temp = String.valueOf(number);
        // Pads to at least three digits so one digit always stays before the point; 5 becomes
        // "005" and then "0.05".
        if (temp.length() < 3) {
            String padded = temp;
            for (int i = 0; i < 3 - temp.length(); i++) {
                padded = "0" + padded;
            }
            temp = padded;
        }
        temp = temp.substring(0, temp.length() - 2) + "." + temp.substring(temp.length() - 2, temp.length());
        return temp;
    }

    public static String trimTrailingChar(String value, char charToTrim) {
        if (value == null) {
            return "";
        }
        int last = value.length();
        // Only trailing copies are removed; e.g. "1200" with '0' gives "12".
        while (last > 0) {
            if (value.charAt(last - 1) != charToTrim) {
                break;
            }
            last--;
        }
        if (last <= 0) {
            return "";
        } else {
            return value.substring(0, last);
        }
    }

    /**
     * 将字节数组根据默认编码转为字符串
     * 
     * @param bytes
     *            字节数组
     * @return 字符串
     */
    public static String decodeWithDefaultCharset(byte[] bytes) {
        try {
            // Uses the shared charset; an unknown charset name is printed and null is returned, so
            // callers must handle null.
            return new String(bytes, ByteUtils.charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String trimEmptySafe(String value) {

        if (value == null || value.length() == 0) {
            return "";
        } else {
            return value.trim();
        }
    }

    public static byte[] padIntBytes(int value, char padding_char, int length) {
        String str = String.valueOf(value);
        // Pads on the left only when shorter than length and never truncates; e.g. 7 with '0' and
        // length 3 gives "007", encoded in the shared charset.
        if (length > str.length()) {
            int num_of_padding = length - str.length();
            for (int i = 0; i < num_of_padding; i++) {
                str = padding_char + str;
            }
        }
        return encodeDefault(str);
    }

    public static byte packHexPair(byte bHex1, byte bHex2) {
        byte b1, b2;

        // Each ASCII hex digit is decoded alone through Byte.decode("0x" + digit) and the high one
        // is shifted left four bits, e.g. 'A' and '5' give 0xA0 | 0x05 = 0xA5; a non-hex byte
        // throws NumberFormatException.
        b1 = (byte) (Byte.decode("0x" + new String(new byte[] { bHex1 })).byteValue() << 4);
        b2 = Byte.decode("0x" + new String(new byte[] { bHex2 })).byteValue();

        return (byte) (b1 | b2);
    }

    public static byte[] padStringBytes(String value, char padding_char, int length) {
        // Same left padding as padIntBytes; the count is in characters, not encoded bytes, so
        // multi-byte characters in the shared charset can give more than length bytes.
        if (length > value.length()) {
            int num_of_padding = length - value.length();
            for (int i = 0; i < num_of_padding; i++) {
                value = padding_char + value;
            }
        }
        return encodeDefault(value);
    }

    /**
     * 
     * Discription:<br>
     * 将按默认字符集编码的字节数组去除首尾空白后转为UTF-8字节数组
     *
     * @param bytes
     * @return
     */
    public static byte[] utf8Bytes(byte[] bytes) {
        // Decodes with the shared charset, trims surrounding whitespace, then re-encodes as UTF-8.
        String val = decodeWithDefaultCharset(bytes).trim();
        byte[] utf8 = null;
        try {
            utf8 = val.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf8;
    }

    /**
     * 金额转换<br>
     * 将以分为单位的金额加上小数点及补位<br>
     * 如5000转换为50.00<br>
     * 50转换为0.50
     */
    public static String formatMoney(String moneyValue) {
        // Going through Integer drops leading zeros, so "0050" becomes "50", is padded to "050"
        // and ends as "0.50"; non-numeric input throws NumberFormatException.
        String temp = String.valueOf(Integer.parseInt(moneyValue));
        if (temp.length() < 3) {
            String padded = temp;
            for (int i = 0; i < 3 - temp.length(); i++) {
                // Integer 0 plus a String is string concatenation, so this prepends the character
                // '0'.
                padded = 0 + padded;
            }
            temp = padded;
        }
        temp = temp.substring(0, temp.length() - 2) + "." + temp.substring(temp.length() - 2, temp.length());
        return temp;
    }

    /**
     * 把String转换成byte数组,同时被encode编码成字节串形式(使用缺省charset)
     * 
     * @param value
     *            原始字符串
     * @return 编码后的字节数组
     */
    public static byte[] encodeDefault(String value) {
        byte[] bytes = null;
        try {
            // An unknown shared charset name is printed and null is returned.
            bytes = value.getBytes(ByteUtils.charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 把String转换成byte数组,同时被encode编码成字节串形式（使用指定字符集charset）
     * 
     * @param tempValue
     *            原始字符串
     * @param charsetTemp
     *            编码字符集
     * @return 编码后的字节数组
     */
    public static byte[] encodeWith(String tempValue, String charsetTemp) {
        byte[] bytes = null;
        try {
            // An unknown charset name is printed and null is returned.
            bytes = tempValue.getBytes(charsetTemp);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Discription:<br>
     * 字节数组转为utf-8格式的string
     *
     * @param bytes
     * @return
     */
    public static String decodeUtf8(byte[] bytes) {
        String convertedStr = null;
        try {
            convertedStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convertedStr;
    }

    /**
     * 将16进制字符串变成字节数组（奇数长度时末尾补0）
     * 
     * @param value
     * @return
     */
    public static byte[] parseHexDefault(String value) {
        // With padLeft an odd-length string gets a trailing zero, e.g. "ABC" becomes "ABC0" and
        // then {0xAB, 0xC0}.
        return ByteUtils.parseHex(value, ByteUtils.padLeft);
    }

    /**
     * 数字按不足length个字节左补零再变成字节数组
     * 
     * @param number
     * @param length
     * @return
     */
    public static byte[] parseHexPadded(String number, int length) {
        // The number string goes through StringUtil.padLeft with '0' and length * 2 before it is
        // parsed as hex.
        return ByteUtils.parseHex(StringUtil.padLeft(number, '0', length * 2), ByteUtils.padLeft);
    }

    /**
     * 将16进制字符串变成字节数组 <br>
     * 奇数长度时，pad为right则前面补0，否则末尾补0
     * 
     * @param value
     * @param pad
     * @return
     */
    public static byte[] parseHex(String value, String pad) {
        String tempValue = value;
        // padRight prepends the zero, keeping the value right-aligned; any other pad value, null
        // included since equalsIgnoreCase(null) is false, appends it.
        if (tempValue.length() % 2 == 1) {
            if (ByteUtils.padRight.equalsIgnoreCase(pad)) {
                tempValue = "0" + tempValue;
            } else {
                tempValue = tempValue + "0";
            }
        }
        int length = tempValue.length();
        byte[] result = new byte[length / 2];
        int i;
        // Acts at each odd i on the pair ending there, so pair k covers characters 2k and 2k+1 and
        // lands in result[k]; a non-hex pair throws NumberFormatException.
        for (i = 0; i < length; i++) {
            if (i % 2 == 1) {
                int num = Integer.parseInt(tempValue.substring(i - 1, i + 1), 16);
                // Values 0x80..0xFF are moved into the signed byte range by subtracting 256, e.g.
                // "FF" gives 255 - 256 = -1.
                if (num <= 0x7F) {
                    result[i / 2] = (byte) num;
                } else {
                    num = num - 256;
                    result[i / 2] = (byte) num;
                }
            }
        }
        return result;
    }

    /**
     * 将字节数组转为16进制字符串
     * 
     * @param bytes
     * @return
     */
    public static String bytesToHexChars(byte[] bytes) {

        // Writes ASCII codes directly: nibbles 0..9 become 48 + h ('0'..'9') and 10..15 become 65
        // + h - 10 ('A'..'F'); e.g. 0x3C gives '3' and 'C'.
        byte[] ch = new byte[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            byte h = (byte) ((bytes[i] & 0xf0) >> 4);
            h &= 0xf;
            if (h > 9) {
                ch[2 * i] = (byte) (h + 65 - 10);
            } else {
                ch[2 * i] = (byte) (h + 48);
            }
            h = (byte) (bytes[i] & 0x0f);
            if (h > 9) {
                ch[2 * i + 1] = (byte) (h + 65 - 10);
            } else {
                ch[2 * i + 1] = (byte) (h + 48);
            }
        }
        return new String(ch);
    }

    /**
     * 将字节数组转为16进制字符串
     * 
     * @param bytes
     *            ：要转换的字节数组
     * @param idx
     *            ：字节数组偏移，若idx<0,将idx置为0
     * @param len
     *            ：转换字节数，若len > (长度-idx)，将len取值为剩余全部字节
     * @return
     */
    public static String bytesToHexCharsRange(byte[] bytes, int idx, int len) {
        if (idx < 0) {
            idx = 0;
        }
        // 若超过数组长度将取数组长度属性值
        len = len <= (bytes.length - idx) ? len : (bytes.length - idx);
        byte[] ch = new byte[2 * len];
        // Output index i - idx makes the hex text start at position 0 whatever idx is.
        for (int i = idx; i < idx + len; i++) {
            byte h = (byte) ((bytes[i] & 0xf0) >> 4);
            h &= 0xf;
            if (h > 9) {
                ch[2 * (i - idx)] = (byte) (h + 65 - 10);
            } else {
                ch[2 * (i - idx)] = (byte) (h + 48);
            }
            h = (byte) (bytes[i] & 0x0f);
            if (h > 9) {
                ch[2 * (i - idx) + 1] = (byte) (h + 65 - 10);
            } else {
                ch[2 * (i - idx) + 1] = (byte) (h + 48);
            }
        }
        return new String(ch);
    }

    /**
     * 截取字节数组的一部分转成16进制字符串
     * 
     * @param bytes
     *            字节数组
     * @param idx
     *            偏移
     * @param len
     *            字节数组中要参与转换的字节长度
     * @param subLen
     *            转换后字符串要返回的长度
     * @param side
     *            截取方向：右或左
     * @return 转换后的字符串
     */
    public static String hexSubstring(byte[] bytes, int idx, int len, int subLen, String side) {
        // subLen counts hex characters, two per byte; padRight keeps the last subLen and any other
        // side keeps the first. A subLen longer than the hex text throws
        // StringIndexOutOfBoundsException.
        String temp = bytesToHexCharsRange(bytes, idx, len);
        if (ByteUtils.padRight.equalsIgnoreCase(side)) {
            temp = temp.substring(temp.length() - subLen);
        } else {
            temp = temp.substring(0, subLen);
        }
        return temp;
    }

    /**
     * 将字节数组转换为16进制字符串后截取一部分
     * 
     * @param temp
     *            截取数据
     * @param length
     *            截取长度
     * @param pad
     *            截取方向
     * @return 截取后的字符串
     */
    public static String hexPrefixOrSuffix(byte[] temp, int length, String pad) {
        String restString = bytesToHexChars(temp);
        String result;
        // Unlike hexSubstring, text no longer than length is returned whole instead of throwing.
        if (restString.length() > length) {
            if (ByteUtils.padRight.equalsIgnoreCase(pad)) {
                result = restString.substring(restString.length() - length);
            } else {
                result = restString.substring(0, length);
            }
        } else {
            result = restString;
        }
        return result;
    }

    /**
     * 将字节数组的16进制字符串按十进制解析为整数（BCD码转整数）
     * 
     * @param bytes
     *            待转换的字节数组
     * @return 转换后的Int类型数
     */
    public static int parseDecimalBytes(byte[] bytes) {
        // {0x12, 0x34} gives "1234" and then 1234; a nibble above 9 throws NumberFormatException.
        return Integer.parseInt(bytesToHexChars(bytes));
    }

    /**
     * 2进制字符串转换成字节数组
     * 
     * @param bString
     *            由0和1组成的字符串，每8位为一个字节
     * @return 字节数组，例如：11111111表示为-1
     */
    public static byte[] binaryToBytes(String bString) {
        // bString length must be a multiple of 8, or the last substring runs past the end and
        // throws; each group is parsed base 2 and narrowed, so "11111111" is 255 and then byte -1.
        byte[] result = new byte[bString.length() / 8];
        for (int i = 0; i < bString.length(); i += 8) {
            String before = bString.substring(i, i + 8);
            int num = Integer.parseInt(before, 2);
            result[i / 8] = new Integer(num).byteValue();
        }
        return result;
    }

    /**
     * 将源数组值拷贝到目的数组<br>
     * 拷贝后，目的数组内容等于源数组内容，长度等于目的数组长度
     * 
     * @param srcArr
     *            源数组
     * @param desArr
     *            目的数组
     * @return 拷贝后目标数组
     */
    public static byte[] copyInto(byte[] srcArr, byte[] desArr) {
        // Copies the shorter of the two lengths; when the source is shorter, the tail of desArr
        // keeps its old bytes, and desArr itself is changed and returned.
        int iLlimit = srcArr.length;
        if (iLlimit > desArr.length) {
            iLlimit = desArr.length;
        }
        System.arraycopy(srcArr, 0, desArr, 0, iLlimit);
        return desArr;
    }

    public static String byteToHexPadded(byte b) {// byte直接转十六进制
        String hex_str = Integer.toHexString(b & 0x000000FF);// 必须要&0x000000FF，否则负数出错
        hex_str = "" + ((hex_str.length() == 1) ? '0' + hex_str : hex_str);// 不够2位补0
        return hex_str.toUpperCase();
    }

    public static String bytesToHexUpper(byte[] bytes) {
        String output = "";
        for (int i = 0; i < bytes.length; i++) {
            String byte_str = Integer.toHexString(bytes[i] & 0x000000FF);
            byte_str = (byte_str.length() == 1) ? '0' + byte_str : byte_str;
            output += byte_str.toUpperCase();
        }
        return output;
    }

    public static String bytesToHexBuffer(byte[] bytes) {
        // append(0) adds the digit "0" in front of single-digit values so each byte gives two
        // characters.
        StringBuffer output = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String byte_str = Integer.toHexString(bytes[i] & 0x000000FF);
            if (byte_str.length() < 2) {
                output.append(0);
            }
            output.append(byte_str.toUpperCase());
        }
        return output.toString();
    }

    public static int bytesLEToInt(byte[] bcd) {
        int i = 0;
        // Reads four bytes little-endian; null or any other length gives 0, as do four zero bytes.
        // E.g. {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513, and a top byte of 0x80 or more gives a
        // negative int.
        if (bcd != null && bcd.length == 4) {
            i = (bcd[0] & 0xFF) | ((bcd[1] & 0xFF) << 8) | ((bcd[2] & 0xFF) << 16) | ((bcd[3] & 0xFF) << 24);
        }
        return i;
    }

    public static int decodeInt(byte[] bytes) {
        // The decoded text is parsed without trimming, so spaces or padding bytes throw
        // NumberFormatException, and so does a null from decodeWithDefaultCharset.
        return Integer.valueOf(decodeWithDefaultCharset(bytes));
    }

    public static long bytesLEToLong(byte[] bcd) {
        long i = 0;
        if (bcd != null && bcd.length == 4) {
            // The top byte is widened to long before the shift so the result stays non-negative;
            // {0x00, 0x00, 0x00, 0x80} gives 2147483648 where bytesLEToInt gives a negative
            // number.
            i = (bcd[0] & 0xFF) | ((bcd[1] & 0xFF) << 8) | ((bcd[2] & 0xFF) << 16) | ((long) (bcd[3] & 0xFF) << 24);
        }
        return i;
    }

    public static short bytesLEToShort(byte[] bytes) {
        int i = 0;
        // Needs exactly two bytes, low byte first; {0x34, 0x12} gives 0x1234, and anything else
        // gives 0.
        if (bytes == null || bytes.length != 2) {
            return 0;
        } else {
            i = (bytes[1] & 0xFF) << 8;
            return (short) ((bytes[0] & 0xFF) | i);
        }
    }
}
