/*
 * Converts between tag-length-value bytes and hex text. encodeTlv and encodeMapChecked join tag,
 * length field and value as hex. parseTlv walks a byte array through readTagBytes, readLengthField
 * and decodeLength and stores each value under its uppercase hex tag. Constructed values are
 * parsed again and merged into the same flat map. Input that runs past the end raises
 * IllegalArgumentException.
 */
package app.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TlvParser {
    /**
     * The tag text is appended as given, case included. With strictTag, an invalid tag returns
     * null; this includes an empty tag, for which hexToBytes gives null. Example: tag "5A" with
     * data 11 gives "5A0111".
     */
    public static String encodeTlv(String tag, byte[] data, boolean strictTag) {
        StringBuffer strBuffer = new StringBuffer();

        if (strictTag) {
            byte[] tagBytes = HexUtil.hexToBytes(tag);
            if (!isValidTag(tagBytes)) {
                return null;
            }
        }


        byte[] lenBytes = encodeLength(data.length);
        strBuffer.append(tag).append(HexUtil.bytesToHex(lenBytes)).append(HexUtil.bytesToHex(data));

        return strBuffer.toString();
    }

    public static String encodeMap(Map<String, byte[]> map) {
        return encodeMapChecked(map, true);
    }

    /**
     * Entries rejected by encodeTlv are skipped silently. Items follow the map's iteration order.
     */
    public static String encodeMapChecked(Map<String, byte[]> map, boolean strictTag) {
        StringBuffer strBuffer = new StringBuffer();
        String tlvItemStr;
        for (Map.Entry entry : map.entrySet()) {
            tlvItemStr = TlvParser.encodeTlv((String) entry.getKey(), (byte[]) entry.getValue(), strictTag);
            if (tlvItemStr == null) {
                continue;
            }
            strBuffer.append(tlvItemStr);
        }

        return strBuffer.toString();
    }

    /**
     * Tests bit 6 (0x20) of the first byte. Masking with 0x01 after the shift drops sign-extended
     * bits, so 0x70 and 0xE1 count as constructed and 0x5A does not.
     */
    public static boolean isConstructed(byte[] tag) {
        return ((tag[0] >>> 5) & 0x01) == 0x01;
    }

    //tip:长度域为1个字节，或为首字节(0x80|n)加n个字节
    public static byte[] encodeLength(int dataLength) {
        byte[] lenBytes;
        String hexLengthStr;
        // Short form: 5 becomes the single byte 05. Long form: 300 gives hex 12C, padded to 012C
        // (bytes 01 2C), and the prefix 0x80|2 yields 82 01 2C.
        if (dataLength <= 127) {
            //数据域的长度为1个字节
            hexLengthStr = Integer.toHexString(dataLength).toUpperCase();
            // Pads to an even digit count because hexToBytes reads two characters per byte and
            // would drop a lone last digit.
            if (hexLengthStr.length() % 2 != 0) {
                hexLengthStr = "0" + hexLengthStr;
            }
            lenBytes = HexUtil.hexToBytes(hexLengthStr);
        } else {
            //长度域为1+n个字节，首字节为0x80|n，后面n个字节为长度值
            hexLengthStr = Integer.toHexString(dataLength).toUpperCase();
            if (hexLengthStr.length() % 2 != 0) {
                hexLengthStr = "0" + hexLengthStr;
            }

            byte[] lenTmp = HexUtil.hexToBytes(hexLengthStr);

            lenBytes = new byte[lenTmp.length + 1];

            lenBytes[0] = (byte) (0x80 | lenTmp.length);
            System.arraycopy(lenTmp, 0, lenBytes, 1, lenTmp.length);
        }

        return lenBytes;
    }


    /**
     * Returns the whole field, prefix included. A first byte below 0x80 stands alone, while 0x82
     * means three bytes. A lone 0x80 is a one-byte field, which decodeLength reads as length 0.
     */
    public static byte[] readLengthField(byte[] datas, int startPos) {
        int fieldLen = 1;// tip: 长度域为1个字节或1+n个字节

        if (startPos < 0 || startPos >= datas.length) {
            throw new IllegalArgumentException("TLV length field out of range");
        }

        if (((datas[startPos] >>> 7) & 0x01) == 0x01) {//最高bit值为1 后面的7bit为表示后边的n个lengthField的字节数
            fieldLen = 1 + (datas[startPos] & 0x7F);
        }

        if (fieldLen > datas.length - startPos) {
            throw new IllegalArgumentException("TLV length field exceeds data");
        }

        return Arrays.copyOfRange(datas, startPos, startPos + fieldLen);
    }

    /**
     * <p>
     * Tag语法
     * 以下是Tag规则：
     *
     * 在Tag字节中第一个字节的低5位全为1表示当前tag有下一个字节
     * 如果当前字节没有后续字节，请设置tag字节中后续新的标志位为0
     * 如果当前字节有后续字节，请设置tag字节中的后续标志位为1
     * </p>
     */
    public static boolean isValidTag(byte[] tag) {
        // Example: 9F 02 is valid, since 0x9F has its low five bits set and 0x02 has bit 8 clear;
        // a lone 9F fails. Reasons for rejection are printed to standard output.
        if (tag == null || tag.length == 0) {
            return false;
        }

        int tagLength = tag.length;

        //单个字节的情况
        if (tagLength == 1) {
            if ((tag[0] & 0x1f) == 0x1f) {
                System.out.println("tagLength : 1, but tag need next byte, false");
                return false;
            }
        } else {//多个字节的情况
            if ((tag[0] & 0x1f) != 0x1f) {
                System.out.println("tagLength : " + tagLength + ", but tag doesn't need next byte, false");
                return false;
            }

            //第二个字节 开始 到最后一个字节
            for (int index = 1; index < tagLength; index++) {
                //最后一个字节,bit8 标志位必须为0
                if (index == tagLength - 1) {
                    if ((tag[index] & 0x80) == 0x80) {
                        System.out.println("tag last, but tag need next byte, false");
                        return false;
                    }
                } else {//中间非最后一个字节,bit8 标志位必须为1
                    if ((tag[index] & 0x80) != 0x80) {
                        System.out.println("tag middle, but tag doesn't need next byte, false");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Counts tag bytes without validating them: 9F 02 gives two bytes, 5F 81 01 three, and 5A one.
     * A byte after the first that has bit 8 set and low seven bits zero, such as 80, stops the
     * count but is still included.
     */
    public static byte[] readTagBytes(byte[] datas, int start) {
        int tagLength = 1;

        for (int index = start; index < datas.length; index++) {
            //第一个字节的低5位全为1表示多字节
            if (tagLength == 1 && (datas[index] & 0x1f) == 0x1f) {
                tagLength++;
                continue;
            } else if (tagLength > 1) {
                if (((datas[index] >>> 7) & 0x01) == 0x01) {
                    //bit8 标志位为为1 表示后面有其他字节
                    if ((datas[index] & 0x7F) != 0) {// 后边的数值不全为0
                        tagLength++;
                    } else {
                        //后边的数值全为0，结束
                        break;
                    }
                } else {
                    //bit8 标志位为为0 表示后面没有其他字节
                    break;
                }

            } else {
                break;
            }
        }

        if (start < 0 || tagLength > datas.length - start) {
            throw new IllegalArgumentException("TLV tag exceeds data");
        }

        return Arrays.copyOfRange(datas, start, start + tagLength);

    }

    // 依次解析 tag、length、value，构造型 tag 递归解析其值
    public static Map<String, byte[]> parseTlv(byte[] arr) {
        Map map = new HashMap();

        int start = 0;

        if (arr == null) {
            return map;
        }

        while (start < arr.length) {

            //1.tag
            byte[] tagBytes = readTagBytes(arr, start);
            start = start + tagBytes.length;

            //2.len
            byte[] lenBytes = readLengthField(arr, start);
            start = start + lenBytes.length;

            //3.value
            int dataLength = decodeLength(lenBytes, (lenBytes[0] & 0x80) != 0 ? 1 : 0);
            if (dataLength > arr.length - start) {
                throw new IllegalArgumentException("TLV value exceeds data");
            }
            byte[] dataBytes = Arrays.copyOfRange(arr, start, start + dataLength);
            int valueLength = dataBytes.length;
            start = start + valueLength;

            System.out.println("tag:" + HexUtil.bytesToHex(tagBytes) + " length\uff1a" + HexUtil.bytesToHex(lenBytes) + " value:" + HexUtil.bytesToHex(dataBytes));

            // Keys are uppercase hex. A repeated tag, including one found by the recursion below,
            // keeps the last value stored.
            map.put(HexUtil.bytesToHex(tagBytes), dataBytes);

            //递归解析
            if (isConstructed(tagBytes)) {
                // For 70 03 5A 01 11 this stores 70 -> 5A0111 first, then the recursion adds 5A ->
                // 11.
                map.putAll(parseTlv(dataBytes));
            }
        }


        return map;
    }

    /**
     * Reads the bytes from index from as a big-endian number, so 01 2C gives 300. Checking after
     * each byte keeps value at most 2^31-1 before the next 8-bit shift, so the long cannot
     * overflow.
     */
    private static int decodeLength(byte[] lenBytes, int from) {
        long value = 0;
        for (int i = from; i < lenBytes.length; i++) {
            value = (value << 8) | (lenBytes[i] & 0xFF);
            if (value > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("TLV length too large");
            }
        }
        return (int) value;
    }

    /**
     * Same keys as parseTlv, with each value as uppercase hex.
     */
    public static Map<String, String> parseTlvToStrings(byte[] arr) {
        Map<String, byte[]> map = parseTlv(arr);
        HashMap<String, String> retMap = new HashMap<>();

        for (Map.Entry<String, byte[]> next : map.entrySet()) {
            retMap.put(next.getKey(), HexUtil.bytesToHex(next.getValue()));

        }

        return retMap;
    }
}
