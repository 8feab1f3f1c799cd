/*
 * Parses and edits BER-TLV data held as hexadecimal strings. hexStrToBytes turns the text into
 * bytes, getTagLen sizes each tag, and removeTag and unpack walk the elements one by one, reading
 * a one-byte short length or a long-form length before skipping or copying the value. unpack
 * stores each element as a TLV in the instance list tlvList, while the other helpers are static
 * and keep no state. Both walkers stop at the first element that would run past the end of the
 * data.
 */
package com.selderix.sdk.utils;


import java.util.ArrayList;
import java.util.List;

public class TLVUtil {
    private static char[] HEX_VOCABLE = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Filled by unpack and never cleared, so calling unpack twice on one instance keeps the
     * earlier elements in front of the new ones.
     */
    public List<TLVUtil.TLV> tlvList = new ArrayList<>();

    public TLVUtil() {
    }

    public static String bytesToHex(byte[] b) {
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < b.length; ++i) {
            // Masking after the shift drops the sign extension of negative bytes, so 0xAF gives
            // indexes 10 and 15, written as AF.
            buffer.append(HEX_VOCABLE[b[i] >> 4 & 15]);
            buffer.append(HEX_VOCABLE[b[i] & 15]);
        }

        return buffer.toString();
    }

    /**
     * Returns 1 to 3. A second byte is counted when the first has its low five bits all set, and a
     * third when the second has its top bit set, never reading past the array end. Example: 9F 02
     * gives 2 and 5A gives 1.
     */
    public static int getTagLen(byte[] bytes, int offset) {
        int i = 1;

        for (int j = 0; j < 2 && j + offset < bytes.length
                && (j == 0 ? (bytes[j + offset] & 31) == 31 : (bytes[j + offset] & 128) == 128); ++i) {
            ++j;
        }

        return i;
    }

    public static int getTagToInt(byte[] tagArr, int offset, int tagLen) {
        int max = 4;
        int tag = 0;

        // Packs up to four tag bytes big-endian; for 9F 02 the result is 0x9F02, that is 40706.
        for (int i = 0; i < Math.min(tagLen, max); ++i) {
            tag <<= 8;
            tag |= tagArr[offset + i] & 255;
        }

        return tag;
    }

    public static byte[] hexStrToBytes(String str) {
        if (str != null && !"".equals(str)) {
            // An odd-length string drops its last character, and digits are looked up in the
            // uppercase table of toByte, so input must be uppercase.
            byte[] bytes = new byte[str.length() / 2];
            char[] hexs = str.toCharArray();

            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (toByte(hexs[2 * i]) << 4 | toByte(hexs[2 * i + 1]));
            }

            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Removes only the first element whose tag text equals tag, which must be uppercase hex since
     * the same text is sliced from tlv. Example: tlv 5A01129F020100 with tag 9F02 finds tagIndex 3
     * and endIndex 7, the array length, so the result is 5A0112. If the tag is absent or the data
     * is cut short before it, tlv comes back unchanged.
     */
    public static String removeTag(String tlv, String tag) {
        byte[] tlvArr = hexStrToBytes(tlv);
        int endIndex = -1;
        int start_index = 0;
        int tagIndex = -1;
        int valLen = 0;

        while (start_index < tlvArr.length) {
            int tagLen = getTagLen(tlvArr, start_index);
            int len_index = start_index + tagLen;
            if (len_index >= tlvArr.length) {
                break;
            }

            String aim_tag = tlv.substring(start_index * 2, start_index * 2 + tagLen * 2);
            byte byte_tlen = tlvArr[len_index];
            int val_index;

            if ((byte_tlen & 128) == 128) {
                // long form: low bits give the number of following length bytes
                int len_byte_cnt = byte_tlen & 127;
                if (len_index + len_byte_cnt >= tlvArr.length) {
                    break;
                }
                // Only one or two length bytes are decoded; 81 C8 gives 200 and 82 01 00 gives
                // 256.
                if (len_byte_cnt == 1) {
                    valLen = tlvArr[len_index + 1] & 255;
                } else if (len_byte_cnt == 2) {
                    valLen = (tlvArr[len_index + 1] & 255) << 8;
                    valLen |= tlvArr[len_index + 2] & 255;
                }
                val_index = len_index + len_byte_cnt + 1;
            } else {
                valLen = byte_tlen & 255;
                val_index = len_index + 1;
            }

            if (val_index + valLen > tlvArr.length) {
                break;
            }

            if (aim_tag.equals(tag)) {
                tagIndex = start_index;
            }

            start_index = val_index + valLen;
            if (aim_tag.equals(tag)) {
                endIndex = start_index;
                break;
            }
        }

        // Both indexes are set in the same pass, so a match spanning the whole string yields an
        // empty string.
        if (tagIndex == 0 && endIndex >= tlvArr.length) {
            return "";
        } else if (tagIndex == 0 && endIndex < tlvArr.length) {
            return tlv.substring(2 * endIndex);
        } else if (tagIndex > 0 && endIndex < tlvArr.length) {
            return tlv.substring(0, 2 * tagIndex) + tlv.substring(2 * endIndex);
        } else {
            return tagIndex > 0 && endIndex >= tlvArr.length ? tlv.substring(0, 2 * tagIndex) : tlv;
        }
    }

    public static byte toByte(char c) {
        // Returns the digit value 0 to 15, or -1 for any character not in the uppercase table.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Returns tlvList itself rather than a new list. An empty or null argument makes hexStrToBytes
     * return null, so reading its length throws NullPointerException.
     */
    public List<TLVUtil.TLV> unpack(String arg) {
        byte[] tlvArr = hexStrToBytes(arg);
        int start_index = 0;
        int val_len = 0;

        while (start_index < tlvArr.length) {
            TLVUtil.TLV tlv = new TLVUtil.TLV();
            int tagLen = getTagLen(tlvArr, start_index);
            int len_index = start_index + tagLen;
            if (len_index >= tlvArr.length) {
                break;
            }

            int tag = getTagToInt(tlvArr, start_index, tagLen);
            tlv.setTag(tag);

            byte byte_tlen = tlvArr[len_index];
            int val_index;

            if ((byte_tlen & 128) == 128) {
                // long form: low bits give the number of following length bytes
                int len_byte_cnt = byte_tlen & 127;
                if (len_index + len_byte_cnt >= tlvArr.length) {
                    break;
                }
                if (len_byte_cnt == 1) {
                    val_len = tlvArr[len_index + 1] & 255;
                } else if (len_byte_cnt == 2) {
                    val_len = (tlvArr[len_index + 1] & 255) << 8;
                    val_len |= tlvArr[len_index + 2] & 255;
                }
                val_index = len_index + len_byte_cnt + 1;
            } else {
                val_len = byte_tlen & 255;
                val_index = len_index + 1;
            }

            if (val_index + val_len > tlvArr.length) {
                break;
            }

            tlv.setLen(val_len);
            // The value is copied out of the parsed array, and len records the value length only,
            // not the tag or length bytes.
            byte[] value = new byte[val_len];
            System.arraycopy(tlvArr, val_index, value, 0, val_len);
            tlv.setValue(value);
            start_index = val_index + val_len;
            this.tlvList.add(tlv);
        }

        return this.tlvList;
    }

    /**
     * One parsed element: tag as packed by getTagToInt, len as the value length and value as its
     * own byte array.
     */
    public static class TLV {
        int tag;
        int len;
        byte[] value;

        public int getLen() {
            return this.len;
        }

        public int getTag() {
            return this.tag;
        }

        public byte[] getValue() {
            return this.value;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public void setValue(byte[] value) {
            this.value = value;
        }
    }
}
