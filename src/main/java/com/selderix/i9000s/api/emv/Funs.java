package com.selderix.i9000s.api.emv;

import java.math.BigDecimal;
import java.util.List;

import util3.TagUtil;

/**
 * Byte, hex, BCD and TLV helpers of the selderix EMV and PIN pad code. Hex output is uppercase;
 * the BER-TLV rules are those of util3.TagUtil.
 */
public class Funs {

    static long timerEnd;

    static int nibble(byte c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        } else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        return c & 0x0F;
    }

    static byte digit(int nibble) {
        return (byte) "0123456789ABCDEF".charAt(nibble & 0x0F);
    }

    /**
     * Packs len ASCII hex digits of in into out, two to a byte: "1234" gives 12 34; an odd last
     * digit fills the high half of its byte.
     */
    public static void AscToBcd(byte[] out, byte[] in, int len) {
        for (int i = 0; i < len; i++) {
            int value = nibble(in[i]);
            if (i % 2 == 0) {
                out[i / 2] = (byte) (value << 4);
            } else {
                out[i / 2] |= (byte) value;
            }
        }
    }

    /**
     * Unpacks len digits (nibbles) of in into ASCII in out: 12 AB with len 3 gives "12A".
     */
    public static void BcdToAsc(byte[] out, byte[] in, int len) {
        for (int i = 0; i < len; i++) {
            int b = in[i / 2] & 0xFF;
            out[i] = digit(i % 2 == 0 ? b >> 4 : b);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? "" : bytes2HexString(bytes, bytes.length);
    }

    public static String bytes2HexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append((char) digit((bytes[i] & 0xFF) >> 4)).append((char) digit(bytes[i]));
        }
        return sb.toString();
    }

    public static byte[] StrToHexByte(String hex) {
        byte[] ascii = hex.getBytes();
        byte[] out = new byte[(ascii.length + 1) / 2];
        AscToBcd(out, ascii, ascii.length);
        return out;
    }

    /**
     * ASCII text of hex: "3030" gives "00".
     */
    public static String convertHexToString(String hex) {
        return new String(StrToHexByte(hex));
    }

    /**
     * The bytes as an unsigned big-endian number: 06 43 gives 0x0643.
     */
    public static int BytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Splits a list of BER tags (one byte, or more after a first byte ending in 1F) into tags:
     * 9F 02 5A gives 0x9F02 and 0x5A. Returns the number of tags written.
     */
    public static int byteToInt(byte[] tagList, int[] tags) {
        int count = 0;
        int i = 0;
        while (i < tagList.length && count < tags.length) {
            int tag = tagList[i] & 0xFF;
            if ((tagList[i++] & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (tagList[i] & 0xFF);
                } while ((tagList[i++] & 0x80) != 0 && i < tagList.length);
            }
            tags[count++] = tag;
        }
        return count;
    }

    /**
     * A decimal number as hex text: "10000" gives "2710".
     */
    public static String DecNumStrToHexNumStr(String decimal) {
        return Long.toHexString(Long.parseLong(decimal.trim())).toUpperCase();
    }

    /**
     * An amount in minor units: "12.34" gives 1234, "500" gives 500.
     */
    public static long StrAmtToLong(String amount) {
        if (amount.contains(".")) {
            return new BigDecimal(amount.trim()).movePointRight(2).longValue();
        }
        return Long.parseLong(amount.trim());
    }

    /**
     * The value (hex) of the first occurrence of tag in the TLV hex text, or "" when absent.
     */
    public static String TLV_Find(String tag, String tlvHex) {
        List<String> values = TagUtil.findAll(tlvHex, tag);
        return values.isEmpty() ? "" : values.get(0);
    }

    /**
     * Tag, BER length and value as hex text: ("57", "3B41") gives "57023B41".
     */
    public static String New_TLV(String tag, String valueHex) {
        return bytesToHexString(TagUtil.buildTlv(tag, StrToHexByte(valueHex)));
    }

    /**
     * Index of the first sub[0..subLen) in buf[start..len), or -1.
     */
    public static int findSub(byte[] buf, int start, int len, byte[] sub, int subLen) {
        int end = Math.min(len, buf.length);
        for (int i = start; i + subLen <= end; i++) {
            int k = 0;
            while (k < subLen && buf[i + k] == sub[k]) {
                k++;
            }
            if (k == subLen) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 0 when the first len bytes are equal, otherwise the difference of the first unequal pair.
     */
    public static int comparabytes(byte[] a, byte[] b, int len) {
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) {
                return (a[i] & 0xFF) - (b[i] & 0xFF);
            }
        }
        return 0;
    }

    public static void memcpy(byte[] dest, byte[] src, int len) {
        System.arraycopy(src, 0, dest, 0, len);
    }

    public static void SleepMS(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts a countdown of ms milliseconds for checkTimer.
     */
    public static void startTimer(long ms) {
        timerEnd = System.currentTimeMillis() + ms;
    }

    /**
     * 0 once the countdown of startTimer has run out, 1 before.
     */
    public static int checkTimer() {
        return System.currentTimeMillis() >= timerEnd ? 0 : 1;
    }
}
