/*
 * Static helpers that convert between byte arrays and hex or packed-BCD digit strings, add or read
 * two-byte BCD length headers, parse and build BER-style TLV items, format amounts, dates and
 * times, decode GBK or UTF-8 text and copy files. Many conversions pass through bytesToHex,
 * hexStringToBytes and safeArrayCopy. safeArrayCopy clips every copy to the room left in both
 * arrays, so a short source leaves zero bytes in a freshly allocated result instead of throwing.
 * TLV tags and lengths read by parseTag and parseLength fill ByteBuffer2 blocks. parseTlvMap keys
 * those blocks by the same uppercase hex that toString and lookupByHexKey build. The only shared
 * state is public static fields; charsetName drives every String-to-bytes step done through
 * toCharsetBytes, and that method returns null for an empty string.
 */
package app.codec3;

import android.annotation.SuppressLint;
import android.device.StringConcat;
import android.media.SoundPool;
import android.util.Log;

import app.qrcode.ByteBuffer2;
import app.storage2.FilesUtils;
import common.MathUtil;
import concat.TripleConcat;
import text.MessageFormatter;
import text.StrIntConcat;
import text.StrJoiner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

@SuppressLint("DefaultLocale")
public class ByteUtil{
	public static SoundPool soundPool;
    public static String miscPrefix = "pub.misc";
    /**
     * Charset used by toCharsetBytes, and so by padString, copyStringBytes, compareWithString,
     * toPrefixedBytes, packTlvWithString and writeLongDigits. It is public and non-final, so
     * changing it changes all of them at once. toBytes, toGbkBytesPadded and the GBK decoders name
     * their charset directly and are unaffected.
     */
    public static String charsetName = "GBK";
    public static int mark;
    public static int counter;
    /**
     * count is a number of hex digits, not bytes: (count + 1) / 2 bytes are read, each as two
     * uppercase digits, then count digits are cut out. When count is odd and offset is 1 the first
     * digit is skipped, so 01 23 with count 3 gives "123", while offset 0 gives "012". bytes must
     * hold at least (count + 1) / 2 entries or the loop throws.
     */
    public static String bytesToHex(byte[] bytes, int count, int offset) {
        int i, j;
        String ret = "";
        for(i = 0; i < (count + 1) / 2; i++) {
            j = bytes[i] & 0xFF;
            String hex = Integer.toHexString(j).toUpperCase();
            if(hex.length() == 1)
                ret = TripleConcat.concat(ret, "0", hex);
            else
                ret = StringConcat.concat(ret, hex);
        }
        if((count & 1) == 1 && offset == 1)
            i = 1;
        else
            i = 0;

        return safeSubstring(ret, i, count + i);
    }

    /**
     * Same digits as bytesToHex, then with trimF set a single trailing F filler is removed, so 12
     * 3F with count 4 gives "123".
     */
    public static String bytesToHexTrimmed(byte[] bytes, int count, int offset, boolean trimF) {
        String ret;
        ret = bytesToHex(bytes, count, offset);
        if(trimF)
            ret = trimTrailingF(ret);
        return ret;
    }

    /**
     * Packs hex digits two per byte into a new array of (count + 1) / 2 bytes. For an odd count an
     * extra 0 digit is added so the digits fill whole bytes. pos picks the side; with pos other
     * than 1 the zero is appended, so "123" packs as 12 30.
     */
    public static byte[] hexStringToBytes(String hexStr, int count, int pos) {
        byte buf[];
        int len;

        if(count % 2 == 1) {
            if(pos == 1)
                hexStr = MessageFormatter.format("0", hexStr);
            else
                hexStr = StringConcat.concat(hexStr, "0");
        }

        // Rounds count up to an even digit count before halving; count 5 gives 6 and a 3-byte
        // buffer.
        len = (count + 1);
        len = len / 2 * 2;
        buf = new byte[len / 2];
        // The loop follows the text length, not count. Pairs beyond the buffer, pairs that are not
        // hex and a lone final digit each throw inside the try, are logged, and leave that byte 0
        // or unwritten.
        for(int i = 0; i < hexStr.length(); i += 2) {
            try {
                String hexInt = "0x" + safeSubstring(hexStr, i, i + 2);
                // Integer.decode yields 0 to 255 for a valid pair, and the cast to byte keeps the
                // low eight bits, so "FF" stores -1.
                buf[i / 2] = (byte)(int)Integer.decode(hexInt);
            } catch(Exception e) {
                Log.v("error", "asc2hex error");
            }
        }
        return buf;
    }

    /**
     * Takes count characters starting at begin and packs them; count also sizes the result and
     * decides the odd-digit padding.
     */
    public static byte[] hexSubstringToBytes(String hexStr, int begin, int count, int pos) {
        return hexStringToBytes(safeSubstring(hexStr, begin, begin + count), count, pos);
    }

    /**
     * Packs the whole string with pos 0, so an odd length gets a trailing 0: "ABC" gives AB C0.
     */
    public static byte[] hexToBytes(String hexStr) {
        return hexStringToBytes(hexStr, hexStr.length(),0);
    }

    /**
     * Reads size bytes as packed BCD, high nibble first, into a decimal number: 12 34 gives 1234.
     * Nibbles above 9 are not rejected but still weighted by 10, so 1F adds 25. More than 18
     * digits can overflow the long. Null bytes or a non-positive size give 0.
     */
    public static long parseBcdLong(byte[] bytes, int size) {
        long val = 0;

        if(bytes == null || size <= 0)
            return val;

        for(int i = 0; i < size; i++) {
            val = val * 10 + toUnsigned(bytes[i]) / 16;
            val = val * 10 +  toUnsigned(bytes[i]) % 16;
        }

        return val;
    }

    /**
     * Maps a signed byte to 0 to 255, e.g. -1 to 255, the same as value & 0xFF.
     */
    public static int toUnsigned(byte value) {
        if(value < 0)
            return value + 256;
        else
            return value;
    }

    /**
     * Builds a two-byte BCD length header followed by length bytes of data, so length 25 gives 00
     * 25 and then the data. length sizes the buffer even when data is shorter or null, and the gap
     * stays zero. The header holds only four digits, so a length above 9999 keeps its leading four
     * digits, e.g. 12345 writes 12 34.
     */
    public static byte[] prefixLengthBytes(byte[] data, int length) {
        byte buffer[] = null;
        byte bcds[] = intToBcd(length, 2, 1);

        buffer = new byte[2 + length];

        safeArrayCopy(buffer, 0, bcds, 0, 2);
        if(data != null)
            safeArrayCopy(buffer, 2, data, 0, length);

        return buffer;
    }

    /**
     * Encodes str with charsetName and prefixes its byte count. An empty str encodes to null and
     * so yields only the 00 00 header.
     */
    public static byte[] toPrefixedBytes(String str) {
        byte data[] = toCharsetBytes(str);
        return prefixLength(data);
    }

    /**
     * Same header as prefixLengthBytes but taken from data.length; null data gives just 00 00.
     */
    public static byte[] prefixLength(byte[] data) {
        byte buffer[] = null;
        if(null != data) {
            byte bcds[] = intToBcd(data.length, 2, 1);
            buffer = new byte[2 + data.length];
            safeArrayCopy(buffer, 0, bcds, 0, 2);
            safeArrayCopy(buffer, 2, data, 0, data.length);
        } else {
            buffer = new byte[2];
            byte bcds[] = intToBcd(0, 2, 1);
            safeArrayCopy(buffer, 0, bcds, 0, 2);
        }
        return buffer;
    }

    /**
     * Decodes length bytes of source from position as GBK text, treats that text as hex digits and
     * packs them into dest from index 0. offset only chooses the padding side for an odd length,
     * not a position in dest, so ASCII "1234" puts 12 34 at the start of dest. Returns length, the
     * digit count, not the number of bytes written.
     */
    public static int gbkToHexBytes(byte[] source, int position, int length, byte[] dest, int offset) {
        String strtmp = decodeBytes(source, position, length, "GBK");
        byte[] gbkbyte = hexStringToBytes(strtmp, length, offset);
        safeArrayCopy(dest, 0, gbkbyte, 0, gbkbyte.length);
        return (length);
    }

    /**
     * Writes value as decimal digits into byteCount bytes, two digits per byte. With byteCount = 2,
     * 25 becomes 00 25 when padFront is non-zero (zero-padded in front) and 25 00 when padFront is 0
     * (zeros appended).
     */
    public static byte[] intToBcd(int value, int byteCount, int padFront) {
        String s = String.valueOf(value);
        // Text that already has byteCount * 2 digits or more is passed on unpadded. Longer text is
        // cut to its first byteCount bytes, because hexStringToBytes sizes the array from count.
        if(s.length() < byteCount * 2) {
            // With padFront 0 the zeros go after the digits, so the value reads left-aligned.
            if(padFront == 0) {
                int added = 0;
                while(added < byteCount * 2 - s.length()) {
                    s = s.concat("0");
                    added++;
                }
            } else {
                String ss = StrIntConcat.concat("%0", byteCount * 2, "d");
                s = String.format(ss, value);
            }
        }
        // padFront is passed on as pos, but the digit count here is always even, so it causes no
        // further padding.
        return hexStringToBytes(s, byteCount * 2, padFront);
    }

    /**
     * Packs the whole hex string into buffer at pos. The return is the packed length even when
     * safeArrayCopy clipped the copy at the end of buffer.
     */
    public static int writeHexString(byte[] buffer, int pos, String str, int count, int align) {
        byte data[] = hexStringToBytes(str, str.length(), 0);
        safeArrayCopy(buffer, pos, data, 0, data.length);
        return data.length;
    }

    /**
     * Reads a two-byte BCD length at offset and returns that many bytes following it: 01 23 means
     * 123 bytes taken from offset + 2. A pair whose hex form contains A to F fails parseInt and
     * gives an empty array, as do null data and fewer than two bytes at offset. If data ends
     * early, the tail of the result stays zero.
     */
    public static byte[] readBcdLengthBlock(byte[] data, int offset) {

        byte buffer[] = new byte[0];
        int l = 0;
        if(data == null)
            return buffer;
        if(data.length < offset + 2)
            return buffer;
        // %02x prints each byte's two hex digits, and parsing that text as decimal is what reads
        // the pair as BCD.
        String s = String.format("%02x%02x", data[offset], data[offset + 1]);
        try {
            l = Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return buffer;
        }
        buffer = new byte[l];
        safeArrayCopy(buffer, 0, data, 2 + offset, l);

        return buffer;
    }

    /**
     * Copies four bytes starting one past offset, so the byte at offset is skipped. The guard only
     * checks for two bytes, so when fewer remain the missing bytes stay zero. Null or too-short
     * data gives an empty array.
     */
    public static byte[] extractFourBytes(byte[] data, int offset) {
        byte buffer[] = new byte[0];
        int l = 0;
        if(data == null)
            return buffer;
        if(data.length < offset + 2)
            return buffer;

        try {
            l = 4;
            buffer = new byte[l];
            safeArrayCopy(buffer, 0, data, offset + 1, l);
        } catch(NumberFormatException e) {
            return buffer;
        }

        return buffer;
    }

    /**
     * Like extractFourBytes with size bytes: the copy starts at offset + 1, and bytes past the end
     * of data stay zero.
     */
    public static byte[] extractBytes(int size, byte[] data, int offset) {
        byte buffer[] = new byte[0];
        int l = 0;
        if(data == null)
            return buffer;
        if(data.length < offset + 2)
            return buffer;

        try {
            l = size;
            buffer = new byte[l];
            safeArrayCopy(buffer, 0, data, offset + 1, l);
        } catch(NumberFormatException e) {
            return buffer;
        }

        return buffer;
    }

    /**
     * Allocates len + 2 bytes, writes a two-byte BCD header and then appends each part in order.
     * The header encodes data.length, which is the number of parts passed, not their byte total.
     * Parts past len + 2 are clipped and unused room stays zero.
     */
    public static byte[] concatWithLengthHeader(int len,byte[]... data) {
        byte result[] = new byte[len + 2];
        byte bcds[] = intToBcd(data.length, 2, 1);
        int size = 0;

        size += safeArrayCopy(result, size, bcds, 0, 2);
        for (byte[] part: data){
            size += safeArrayCopy(result, size, part, 0, part.length);
        }

        return result;
    }

    /**
     * len is the caller's total. Each part is placed right after the previous one, anything past
     * len is clipped, and unused tail bytes stay zero.
     */
    public static byte[] concatBytes(int len, byte[]... data) {
        byte result[] = new byte[len];
        int size = 0;

        for (byte[] part: data){
            size += safeArrayCopy(result, size, part, 0, part.length);
        }
        return result;
    }

    /**
     * Always returns count bytes, and the rest stays zero if data ends first: 3 bytes from index 1
     * of AA BB gives BB 00 00.
     */
    public static byte[] subBytes(byte data[], int src, int count) {
        byte sub[] = new byte[count];
        safeArrayCopy(sub, 0, data, src, count);

        return sub;
    }

    /**
     * Text holding a whole number of cents becomes a two-decimal amount, so "1234" gives "12.34".
     * Any text Long.parseLong rejects, null included, counts as 0 and gives "0.00".
     */
    public static String parseAmount(String text) {
        long val = 0;

        try {
            val = Long.parseLong(text);
        } catch (Exception e) {
        }
        return formatAmount(val);
    }

    /**
     * Divides by 100 and prints two decimals with the default locale, so the decimal mark follows
     * the device locale; 5 gives 0.05.
     */
    public static String formatCents(long val) {
        return String.format("%.2f", val / 100.0);
    }

    /**
     * Linear search for the first block whose tag length equals count and whose first count tag
     * bytes equal data. Returns that index, or -1 if none matches.
     */
    public static int indexOfTag(Vector<ByteBuffer2> tag, byte data[], int count) {
        int i;
        for(i = 0; i < tag.size(); i++) {
            if(tag.get(i).valueLength == count)
                if(compareBytes(tag.get(i).buffer, 0, data, 0, count) == 0)
                    return i;
        }
        return -1;
    }

    /**
     * Cuts ecount bytes from src at eoffset and hands them to copyHexAsBytes, with ecount as the
     * digit count and dcount as the odd-digit skip flag. Only the first (ecount + 1) / 2 of those
     * bytes therefore reach dest as ASCII hex.
     */
    public static int copyHexFromBytes(byte[] src, int eoffset, int ecount, int dcount, byte[] dest, int doffset) {
        byte data[] = subBytes(src, eoffset, ecount);
        return copyHexAsBytes(data, ecount, dcount, dest, doffset);
    }

    /**
     * Encodes text with charsetName and copies at most count bytes into dest at offset, returning
     * the clipped count. Empty text encodes to null, so nothing is copied.
     */
    public static int copyStringBytes(byte dest[], int offset, String text, int count) {
        byte data[] = toCharsetBytes(text);
        return safeArrayCopy(dest, offset, data, 0, count);
    }

    /**
     * eoffset is the digit count and ecount the odd-digit skip flag passed to bytesToHex. The hex
     * text is written into dest at doffset as charset bytes and its length is returned. If the
     * text is empty, as with a zero digit count, the result is -1.
     */
    public static int copyHexAsBytes(byte src[], int eoffset, int ecount, byte dest[], int doffset) {
        byte hexData[];
        String tmps = bytesToHex(src, eoffset, ecount);
        hexData = toCharsetBytes(tmps);
        if(hexData != null) {
            safeArrayCopy(dest, doffset, hexData, 0, hexData.length);
            return hexData.length;
        }
        return -1;
    }

    /**
     * Compares count bytes of data from offset with text encoded in charsetName; the result
     * follows compareBytes.
     */
    public static int compareWithString(byte data[], int offset, String text, int count) {
        byte textBytes[] = null;
        textBytes = toCharsetBytes(text);

        return compareBytes(data, offset, textBytes, 0, count);
    }

    public static int compareFirst(byte first[], byte second[], int count) {
        return compareBytes(first, 0, second, 0, count);
    }

    /**
     * Compares signed byte values one by one, so 80 sorts below 7F, and the first difference
     * decides between 1 and -1. An index past either array, or a null array, is printed and the
     * method returns 0 as if the bytes were equal.
     */
    public static int compareBytes(byte one[], int offsetOne, byte second[], int offsetSecond, int count) {
        try {
            for(int i = 0; i < count; i++) {
                if(one[offsetOne + i] > second[offsetSecond + i])
                    return 1;
                if(one[offsetOne + i] < second[offsetSecond + i])
                    return -1;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int copyBytes(byte dest[], byte src[], int len) {
        return safeArrayCopy(dest, 0, src, 0, len);
    }

    /**
     * Keeps the first 6 and last 4 bytes and stars the rest, so "1234567890123456" becomes
     * "123456******3456". Fewer than 10 bytes give "". The text is split with the default charset
     * but rebuilt as GBK, and the stars work on bytes, not characters.
     */
    public static String maskMiddle(String original) {
        String result;
        byte buffer[] = original.getBytes();
        int i, j;

        j = buffer.length;
        if(j < 10)
            return "";

        for(i = 6; i < j - 4; i++)
            buffer[i] = '*';

        result = bytesToGbkString(buffer);
        return result;
    }

    /**
     * Decimal text of val, padded by padString under its rules.
     */
    public static String padIntString(int val, String text, int count, int isHead) {
        return padString(String.valueOf(val), text, count, isHead);
    }

    /**
     * Decimal text of value, padded by padString under its rules.
     */
    public static String padLong(long value, String text, int count, int isHead) {
        return padString(String.valueOf(value), text, count, isHead);
    }

    /**
     * Repeats pat until the charset byte length reaches count. isHead 0 passes pat ahead of the
     * text to concat; other values pass it after. With text "7", pat "0" and count 3, pat is added
     * twice. A multi-byte pat can overshoot count, and an empty text or pat encodes to null and
     * throws NullPointerException.
     */
    public static String padString(String text, String pat, int count, int isHead) {
        String data;
        int totalBytes;

        data = text;
        String padtext = pat;

        totalBytes = toCharsetBytes(data).length;
        int patternBytes = toCharsetBytes(padtext).length;
        while(totalBytes < count) {
            if(isHead == 0)
                data = StringConcat.concat(padtext, data);

            else
                data = StringConcat.concat(data, padtext);

            // Adds to the byte count instead of re-encoding; this is exact because each pass adds
            // one whole copy of pat.
            totalBytes += patternBytes;
        }

        return data;
    }

    /**
     * True when any element equals cardType. Elements may be null, but cardType must not.
     */
    public static boolean containsString(String values[], String cardType) {
        for(int i = 0; i < values.length; i++)
            if(cardType.equals(values[i]))
                return true;

        return false;
    }

    public static void copyBytesAt(byte dest[], int offset, byte src[], int sstart, int size) {
        safeArrayCopy(dest, offset, src, sstart, size);
    }

    /**
     * Walks TLV items from index 0 up to length and keys each value by its tag in uppercase hex,
     * so 9F 02 becomes "9F02", the same form lookupByHexKey builds. A repeated tag keeps its last
     * value. Parsing stops at the first length parseLength cannot read, and earlier entries are
     * kept.
     */
    public static HashMap<String, byte[]> parseTlvMap(byte data[], int length) {
        int i, len;
        ByteBuffer2 blocks ;
        String key;
        byte value[];

        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
        i = 0;
        while(i < length) {
            blocks = new ByteBuffer2();
            len = parseTag(blocks, data, i);
            if(len < 0)
                break;
            i += len;
            len = parseLength(blocks, data, i);
            if(len <= 0)
                break;
            i += len;
            // Skips the value bytes, which parseLength has already copied into the block.
            i += blocks.count;
            // valueLength is the tag's byte count, so doubling it gives the hex digit count for
            // the key.
            key = bytesToHex(blocks.buffer, blocks.valueLength * 2, 0);
            value = blocks.data;
            map.put(key, value);
        }

        return map;
    }

    // Returns 0 when the whole range was parsed, 1 when a tag or length could not be read
    public static int parseTlvList(Vector<ByteBuffer2> blocks, byte data[], int length) {
        int i = 0;
        int len = 0;
        ByteBuffer2 block;

        // A block is added only after its tag, length and value were read, so the vector holds
        // complete items in data order.
        while(i < length) {
            block = new ByteBuffer2();
            len = parseTag(block, data, i);
            if(len < 0)
                break;
            i += len;
            len = parseLength(block, data, i);
            // A failed length is marked -1 so the check below returns 1. Running out of data at a
            // length byte also ends here, because parseLength returns 0 in that case.
            if(len <= 0) {
                len = -1;
                break;
            }
            i += len;
            i += block.count;
            blocks.add(block);
        }

        if(len >= 0)
            return 0;
        return 1;
    }

    /**
     * Reads a BER-style tag. When the low five bits of the first byte are all set the tag is two
     * bytes, e.g. 9F 26; otherwise it is one byte, e.g. 5A. Tags longer than two bytes are not
     * read. offset must lie inside buffer; only the copy into block.buffer is clipped.
     */
    public static int parseTag(ByteBuffer2 block, byte buffer[], int offset) {
        if((buffer[offset] & 0x1F) == 0x1F)
            block.valueLength = 2;
        else
            block.valueLength = 1;

        safeArrayCopy(block.buffer, 0, buffer, offset, block.valueLength);

        return block.valueLength;
    }

    /**
     * Reads a BER length at offset, stores it in block.count, copies that many value bytes with
     * block.copyFrom, and returns how many bytes the length field used. The forms are 1 for a
     * short form below 80, 2 for 81 nn, 3 for 82 nn nn and 4 for 83 nn nn nn; 81 90 gives count
     * 144 with the value at offset + 2. Returns 0 when offset is past the buffer, for 80 or any
     * first byte above 83, and on any exception.
     */
    public static int parseLength(ByteBuffer2 block, byte buffer[], int offset) {
        try {
            if(buffer.length <= offset)
                return 0;
            int b = buffer[offset] & 0xFF;
            // A zero length uses one byte and leaves count and the value as the block already had
            // them.
            if(b == 0)
                return 1;
            if(0X80 > b) {
                block.count = b;
                block.copyFrom(buffer, offset + 1, block.count);
                return 1;
            } else if(0X81 == b) {
                block.count = buffer[offset + 1] & 0xFF;
                block.copyFrom(buffer, offset + 2, block.count);
                return 2;
            } else if(0X82 == b) {
                // Multi-byte lengths are big-endian, so 82 01 00 gives 256.
                block.count = ((buffer[offset + 1] & 0xFF) << 8) + (buffer[offset + 2] & 0xFF);
                block.copyFrom(buffer, offset + 3, block.count);
                return 3;
            } else if(0X83 == b) {
                block.count = ((buffer[offset + 1] & 0xFF) << 16) + ((buffer[offset + 2] & 0xFF) << 8) + (buffer[offset + 3] & 0xFF);
                block.copyFrom(buffer, offset + 4, block.count);
                return 4;
            } else {
                return 0;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same cents-to-amount formatting as formatCents: 12345 gives 123.45.
     */
    public static String formatAmount(long num) {
        return String.format("%.2f", num / 100.0);

    }

    /**
     * Like parseAmount: unparseable text counts as 0.
     */
    public static String parseCents(String sourceText) {
        long amount = 0;
        try {
            amount = Long.parseLong(sourceText);
        } catch(Exception e) {
        }

        return formatCents(amount);
    }

    /**
     * Turns six digits YYMMDD into 20YY/MM/DD. Any other length gives "", and null throws.
     */
    public static String formatDateYYMMDD(String datapart) {
        if(datapart.length() != 6)
            return "";
        String date = "20" + safeSubstring(datapart, 0, 2) + "/";
        date = StrJoiner.builder(date).append(safeSubstring(datapart, 2, 4)).append("/").toString();
        date = StrJoiner.builder(date).append(safeSubstring(datapart, 4, 6)).toString();
        return date;
    }

    /**
     * Turns HHMMSS into HH:MM:SS. Other lengths give "".
     */
    public static String formatTime(String datapart) {
        if(datapart.length() != 6) {
            return "";
        }
        String date = safeSubstring(datapart, 0, 2) + ":";
        date = StrJoiner.builder(date).append(safeSubstring(datapart, 2, 4)).append(":").toString();
        date = StrJoiner.builder(date).append(safeSubstring(datapart, 4, 6)).toString();

        return date;
    }

    /**
     * Searches TLV data for tag. On a match, offsetv[0] gets the index where the tag starts,
     * lengthv[0] gets the whole item size (tag plus length field plus value), and 0 is returned;
     * otherwise the result is -1. For 5A 01 11 9F 02 01 22 and tag 9F 02, offsetv[0] is 3 and
     * lengthv[0] is 4.
     */
    public static int findTlvOffset(byte tag[], byte data[], int length, int offsetv[], int lengthv[]) {
        int ptr = 0, found = 0, l;
        ByteBuffer2 block = null;

        // found ends the loop only after the matching item has been fully skipped, so lengthv is
        // already set when the loop exits.
        while(found == 0 && ptr < length) {
            block = new ByteBuffer2();
            l = parseTag(block, data, ptr);
            if(l < 0)
                break;
            ptr += l;

            if(block.valueLength == tag.length)
                if(compareBytes(block.buffer, 0, tag, 0, block.valueLength) == 0) {
                    found = 1;
                    offsetv[0] = ptr - l;
                }
            // parseLength
            l = parseLength(block, data, ptr);
            if(l < 0) {
                found = 0;
                break;
            }
            ptr += l;
            // skip value
            ptr += block.count;

            if(found != 0)
                lengthv[0] = ptr - offsetv[0];
        }

        if(found != 0)
            return 0;
        return -1;
    }

    /**
     * Writes each block with encodeTlv in vector order and returns the offset after the last one,
     * not the count written. dest must have room, because encodeTlv stores length bytes without
     * clipping.
     */
    public static int packTlvList(byte dest[], int offset, Vector<ByteBuffer2> blocks) {
        Iterator<ByteBuffer2> it = blocks.iterator();
        while(it.hasNext()) {
            ByteBuffer2 block = it.next();
            offset += encodeTlv(dest, offset, block.buffer, block.valueLength, block.data, block.count);
        }

        return offset;
    }

    /**
     * Encodes text with charsetName and writes it as one TLV. Empty text encodes to null and
     * throws at value.length.
     */
    public static int packTlvWithString(byte dest[], int offset, byte tag[], int tagLength, String text) {
        byte value[] = toCharsetBytes(text);
        return encodeTlv(dest, offset, tag, tagLength, value, value.length);
    }

    /**
     * Writes tag, BER length and value at offset and returns the number of bytes written. The tag
     * length must match its first byte (two bytes when the low five bits are all set, one
     * otherwise) or -1 is returned; lengths over FFFFFF give -2. A one-byte tag with 200 value
     * bytes writes the tag, 81 C8 and the value, and returns 203. Length bytes are stored directly
     * and throw if dest is too small; the value copy is clipped.
     */
    public static int encodeTlv(byte dest[], int offset, byte tag[], int tagLength, byte value[], int valueLength) {
        int pos = 0;

        if(tagLength < 1 || tagLength > 2)
            return -1;

        if((tag[0] & 0x1F) == 0x1F && tagLength != 2)
            return -1;
        if((tag[0] & 0x1F) != 0x1F && tagLength != 1)
            return -1;

        safeArrayCopy(dest, offset, tag, 0, tagLength);
        pos = tagLength + offset;
        if(valueLength < 0x80) {
            dest[pos] = (byte) (0xFF & valueLength);
            safeArrayCopy(dest, pos + 1, value, 0, valueLength);
            return pos - offset + valueLength + 1;
        } else if(valueLength >= 0x80 && valueLength <= 0xFF) {
            dest[pos] = (byte) 0x81;
            dest[pos + 1] = (byte) (0xFF & valueLength);
            safeArrayCopy(dest, pos + 2, value, 0, valueLength);
            return pos - offset + valueLength + 2;
        } else if(valueLength > 0xFF && valueLength <= 0xFFFF) {
            dest[pos] = (byte) 0x82;
            dest[pos + 1] = (byte) (0xFF & (valueLength >> 8));
            dest[pos + 2] = (byte) (0xFF & valueLength);
            safeArrayCopy(dest, pos + 3, value, 0, valueLength);
            return pos - offset + valueLength + 3;
        } else if(valueLength > 0xFFFF && valueLength <= 0xFFFFFF) {
            dest[pos] = (byte) 0x83;
            dest[pos + 1] = (byte) (0xFF & (valueLength >> 16));
            dest[pos + 2] = (byte) (0xFF & (valueLength >> 8));
            dest[pos + 3] = (byte) (0xFF & valueLength);
            safeArrayCopy(dest, pos + 4, value, 0, valueLength);
            return pos - offset + valueLength + 4;
        } else
            return -2;

    }

    /**
     * Logs at info level under tag: prefix, one space, then each of the first size bytes in
     * uppercase hex with no separator between bytes. A byte under 16 is passed through
     * MessageFormatter with "0".
     */
    public static void logHexSpaced(String tag, String prefix, byte buffer[], int size) {
        int val;
        String result = StringConcat.concat(prefix, " ");
        for(int i = 0; i < size; i++) {
            val = buffer[i];
            if(val < 0)
                val += 256;
            String hex = Integer.toHexString(val).toUpperCase();
            if(val < 16)
                hex = MessageFormatter.format("0", hex);

            result = StringConcat.concat(result, hex);
        }
        if(result != null) {
            Log.i(tag, result);

        }
    }

    /**
     * Copies up to length bytes, clipped to the room left in dest after destOffset and in source
     * after sourceOffset, and returns the count used. A 4-byte dest at offset 2 with a 10-byte
     * source and length 5 copies and returns 2. A negative length copies nothing and is returned
     * unchanged. A null array or a negative offset throws inside the try and is only printed.
     */
    public static int safeArrayCopy(byte[] dest, int destOffset, byte[] source, int sourceOffset, int length) {
        try {
            length = Math.min(length, dest.length - destOffset);
            length = Math.min(length, source.length - sourceOffset);
            int index = 0;
            while(index < length) {
                dest[index + destOffset] = source[index + sourceOffset];
                index++;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Joins entries as key'value with | between them, in the map's iteration order. A null value
     * prints as empty, e.g. a'1|b', and a null key throws.
     */
    public static String mapToString(Map<?, ?> map) {

        StringBuffer sb = new StringBuffer();
        Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<?, ?> entry = it.next();
            sb.append(entry.getKey().toString()).append("'")
                    .append(entry.getValue() == null ? "" : entry.getValue().toString())
                    .append(it.hasNext() ? "|" : "");
        }
        return sb.toString();

    }

    /**
     * Keeps only the low eight bits of each int before logging, so -1 logs as FF and 256 logs like
     * 0.
     */
    public static void logIntArray(String tag, String prefix, int data[], int size) {
        byte byteData[] = new byte[size];
        for(int i = 0; i < size; i++)
            byteData[i] = (byte) data[i];

        logHexSpaced(tag, prefix, byteData, size);
    }

    /**
     * Catching InterruptedException clears the thread's interrupt status, so an interrupt only
     * ends the sleep early.
     */
    public static void sleepQuietly(long milisec){
        try{Thread.sleep(milisec);}catch(InterruptedException e){e.printStackTrace();}
    }
    @SuppressLint("DefaultLocale")
    public static byte[] dropPrefix(byte[] pack, int i) {
        // Returns the bytes from index i to the end; an i above pack.length gives a negative size
        // and throws.
        return subBytes(pack,i,pack.length-i);
    }
    /**
     * XORs xlen bytes of des2 from xofs into data from off, in place. Nothing is clipped, so a
     * range running past either array throws after the earlier bytes have already changed.
     */
    public static void xorInto(byte[] data, int off, byte[] des2, int xofs, int xlen) {
        for (int i = 0; i < xlen; i++) {
            data[off + i] = (byte) (data[off + i] ^ des2[xofs+i]);
        }
    }
    /**
     * Recursively copies sourceDir into targetDir, creating targetDir first. Files go through
     * FilesUtils.copyFile, subdirectories recurse, and the first failing subdirectory returns
     * false. Any exception also returns false, including the one raised when listFiles returns
     * null for a source it cannot list. Files copied before the failure stay in place.
     */
    public static Boolean copyDirectory(String sourceDir, String targetDir) {
        try {

            (new File(targetDir)).mkdirs();

            File[] file = (new File(sourceDir)).listFiles();

            for (int i = 0; i < file.length; i++) {

                // Each entry's path is rebuilt from sourceDir, adding a separator only when
                // sourceDir lacks one.
                if (sourceDir.endsWith(File.separator)) {

                    file[i] = new File(sourceDir  + file[i].getName());

                } else {

                    file[i] = new File(sourceDir + File.separator + file[i].getName());

                }

                if (file[i].isFile()) {

                    FilesUtils.copyFile(file[i], new File(targetDir +"/"+
                            (file[i].getName()).toString()));
                }

                if (file[i].isDirectory()) {
                    if (!copyDirectory(sourceDir + "/" + file[i].getName(), targetDir + "/"+ file[i].getName()))
                        return false;
                }

            }
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * True only when oldPath exists and the copy finishes without throwing; other failures are
     * printed and give false.
     */
    public static Boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                FilesUtils.copyFile(oldfile, new File(newPath));
                return true;
            }
        }
        catch (Exception e) { e.printStackTrace();
        }
        return false;
    }
    /**
     * Converts by runtime type: a String to GBK bytes, a byte[] returned as the same array, an
     * Integer to four big-endian bytes (258 gives 00 00 01 02). null and any other type give an
     * empty array. Types are matched by simple class name.
     */
    public static byte[] toBytes(Object data) {
        byte[] out = new byte[0];

        if (data == null)
            return out;

        String name = data.getClass().getSimpleName();
        if (name.compareTo("String") == 0) {
            String s = (String) data;
            try {

                return s.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return out;
            }
        }

        if (name.compareTo("byte[]") == 0) {
            return (byte[]) data;
        }

        if (name.compareTo("Integer") == 0) {
            int val = (Integer) data;
            byte[] buf = new byte[4];

            writeIntBigEndian(val, buf, 0, 4);

            return buf;
        }
        return out;
    }



    /**
     * Matches types by simple name as toBytes does: byte arrays decode as GBK, Integer and Long
     * print as decimals, and null or any other type gives "".
     */
    public static String toStringValue(Object data) {
        if (data == null)
            return "";

        String name = data.getClass().getSimpleName();
        if (name.compareTo("String") == 0)
            return (String) data;

        if (name.compareTo("byte[]") == 0)
            return bytesToGbkString((byte[]) data);

        if (name.compareTo("Integer") == 0)
            return ((Integer) data).toString();

        if (name.compareTo("Long") == 0)
            return ((Long) data).toString();

        return "";
    }

    /**
     * Decodes all of src as GBK text, packs that text as hex digits and copies the bytes into dest
     * from index 0. order is the digit count, and destOffset only picks the padding side for an
     * odd count. Returns order.
     */
    public static int copyHexOfString(byte[] src, int order, byte[] dest, int destOffset) {
        String strtmp = bytesToGbkString(src);

        byte[] gbkbyte = hexStringToBytes(strtmp, order, destOffset);
        safeArrayCopy(dest, 0, gbkbyte, 0, gbkbyte.length);
        return (order);
    }

    /**
     * Takes length bytes from offset through subBytes, so a range past the end decodes trailing
     * zero bytes. A non-positive length or an unknown charset name gives "".
     */
    public static String decodeBytes(byte[] bytes, int offset, int length, String charsetName) {
        if(length <= 0)
            return "";
        byte[] data = subBytes(bytes, offset, length);
        try {
            String result = new String(data, charsetName);
            return result;
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Zeroes the first 13 bytes of buffer and writes the decimal digits of value at the start as
     * charset bytes, so 42 gives 34 32 followed by zeros. A buffer shorter than 13 makes fillRange
     * print an exception after filling what fits.
     */
    public static void writeLongDigits(byte[] buffer, long value) {
        int padLength = 13;

        byte[] data = toCharsetBytes(String.valueOf(value));
        fillBytes(buffer, 0, padLength);
        safeArrayCopy(buffer, 0, data, 0, data.length);
    }

    /**
     * The second argument is used as the fill value, not as a start index. Filling always begins
     * at index 0, so fillBytes(b, 0, n) zeroes the first n bytes.
     */
    public static void fillBytes(byte[] bytes, int offset, int length) {
            fillRange(bytes, 0, offset, length);
    }

    /**
     * Sets length bytes from index to the low eight bits of value. Running past the array prints
     * the exception and keeps the bytes already set.
     */
    public static void fillRange(byte[] bytes, int index, int value, int length) {
        try {
            int ptr = 0;
            while(ptr < length) {
                bytes[index + ptr] = (byte) (value & 0xFF);
                ptr++;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes up to maxLength GBK bytes from index, stopping at the first zero byte. The scan
     * reads bytes directly, so index + maxLength must stay inside bytes unless a zero comes first.
     */
    public static String readGbkCString(byte[] bytes, int index, int maxLength) {
        int offset = 0;
        int length = maxLength;
        while(offset < maxLength) {
            if(bytes[index + offset] == 0) {
                length = offset;
                break;
            }
            offset++;
        }
        return decodeBytes(bytes, index, length, "GBK");
    }
    /**
     * Same as readGbkCString over the whole array, but decoding as UTF-8, which Java also accepts
     * under the name UTF8.
     */
    public static String bytesToUtf8CString(byte[] bytes) {
        int offset = 0;
        int length = bytes.length;
        while(offset < bytes.length) {
            if(bytes[offset] == 0) {
                length = offset;
                break;
            }
            offset++;
        }
        return decodeBytes(bytes, 0, length, "UTF8");
    }

    public static String bytesToGbk(byte[] bytes, int offset, int length) {
        return decodeBytes(bytes, offset, length, "GBK");
    }


    /**
     * Allocates a zero-filled array of the size MathUtil.alignUp gives for format.length, then
     * copies format into it, clipped to the shorter of the two.
     */
    public static byte[] padToBlock(byte[] format) {
        int newLength = MathUtil.alignUp(format.length, 7, 8, 8);
        byte newFormat[] = new byte[newLength];
        fillBytes(newFormat, 0, newLength);
        safeArrayCopy(newFormat, 0, format, 0, newLength);
        return newFormat;
    }

    /**
     * Looks up a value in a map built by parseTlvMap, turning tag into the same uppercase hex key,
     * e.g. 9F 02 into "9F02".
     */
    public static byte[] lookupByHexKey(HashMap<String, byte[]> data, byte[] tag) {
        String key = toString(tag);
        return data.get(key);
    }
    /**
     * GBK bytes of str followed by one zero byte, so "AB" gives 41 42 00. If GBK is unavailable
     * the result is the single byte 00.
     */
    public static  byte[]  toGbkBytesPadded(String str){
        byte[] buffer = new byte[]{0};
        try{
            byte[] data =  str.getBytes ("GBK");
            buffer = new byte[data.length + 1];
            fillBytes(buffer, 0, buffer.length);
            safeArrayCopy(buffer, 0, data, 0, data.length);

        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * GBK decoding of the whole array; null gives "".
     */
    public static String bytesToGbkString(byte[] data) {
        if (data == null) {
            return "";
        }
        return decodeBytes(data, 0, data.length, "GBK");
    }
    /**
     * Cuts length bytes from offset, then passes length as the hex digit count, so only the first
     * (length + 1) / 2 bytes are shown: 12 34 56 78 gives "1234". asFormat is the odd-digit skip
     * flag.
     */
    public static String subBytesToHex(byte[] data, int offset, int length, int asFormat) {
        byte[] result = subBytes(data,offset,length);
        String str = bytesToHex(result,result.length,asFormat);
        return str;
    }

    /**
     * Parses packetsize2 characters starting at i as cents and formats them, so "xx001234" with i
     * 2 and 6 gives "12.34". Unlike parseAmount, bad digits or a range past the text throw
     * NumberFormatException.
     */
    public static String formatAmountSubstring(String text, int i, int packetsize2) {
        long amount = Long.parseLong(safeSubstring(text, i, packetsize2 + i));
        return formatAmount(amount);
    }


    /**
     * Finds data in bytes at or after offset by checking the first byte and then the rest. Returns
     * the index, or 0 when there is no match, so a 0 result cannot tell a miss from a match at
     * index 0. data must not be empty.
     */
    public static int indexOfBytes(byte[] bytes, int offset, byte[] data) {
        for(int i = offset; i <= bytes.length - data.length; i++) {
            if(bytes[i] == data[0])
                if(compareBytes(data, 0, bytes, i, data.length) == 0)
                    return i;
        }

        return 0;
    }
    /**
     * The length always comes from bytes 2 and 3, whatever offset is. It is read as BCD as in
     * readBcdLengthBlock and reduced by 6, so 00 20 copies 14 bytes from offset. A stored length
     * under 6 gives a negative size and throws, and data needs at least four bytes.
     */
    public static byte[] extractBlock(byte[] data, int offset) {
        byte buffer[] = new byte[0];
        int l = 0;
        if(data == null)
            return buffer;
        if(data.length < offset + 2)
            return buffer;
        String s = String.format("%02x%02x", data[2], data[3]);
        try {
            l = Integer.parseInt(s);
            l = l - 6;
        } catch(NumberFormatException e) {
            return buffer;
        }
        buffer = new byte[l];
        safeArrayCopy(buffer, 0, data, offset, l);

        return buffer;
    }

    /**
     * Uppercase hex, two digits per byte: 0A FF gives "0AFF"; null gives "".
     */
    public static String toString(byte[] data) {
        if (data == null)
            return "";
        return bytesToHex(data, data.length * 2, 0);
    }

    public static String toHexString(byte[] par) {
        return toString(par);
    }


    /**
     * Reads length bytes as an unsigned big-endian number: 01 02 gives 258. Four bytes with the
     * top bit set wrap to a negative int, and more than four lose the high bytes.
     */
    public static int readUnsignedInt(byte[] data, int offset, int length) {
        int result = 0;
        int i = 0;
        while(i < length) {
            int ch = data[offset + i];
            if(ch < 0)
                ch += 256;
            result = result * 256 + ch;
            i++;
        }
        return result;
    }

    /**
     * Removes every zero byte anywhere in data, not only trailing ones: 31 00 32 00 gives 31 32.
     * Null data gives null.
     */
    public static byte[] stripZeros(byte[] data) {
        try{
            byte[] buffer = new byte[data.length];

            int len = 0;
            for(int i = 0; i < data.length; i++) {
                if(data[i] != '\0') {
                    buffer[len] = data[i];
                    len++;
                }
            }
            return Arrays.copyOf(buffer, len);
        } catch(NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * An empty str or an unknown charset name gives null rather than an empty array; a null str
     * throws.
     */
    public  static  byte[]  toBytesWithCharset(String str, String charsetName) {
        byte data[] = null;
        data = null;
        if(str.length() > 0) {
            try {
                data = str.getBytes(charsetName);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }
    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone. An invalid pattern throws IllegalArgumentException.
     */
    public static String formatNow(String format_str) {
        DateFormat format = new SimpleDateFormat(format_str);
        Calendar cal = Calendar.getInstance();
        String returnStr = format.format(new Date(cal.getTimeInMillis()));
        return returnStr;
    }

    /**
     * Turns each pair of hex digits into one char with that code, so "4142" gives "AB". An odd
     * length or a non-hex pair throws.
     */
    public static String hexToText(String hex) {
        if(hex == null)
            return "";
        StringBuilder sb = new StringBuilder("");
        int temp;
        for(int i = 0; i < hex.length(); i += 2) {
            temp = Integer.parseInt(hex.substring(i, i + 2), 16);
            sb.append((char) temp);
        }
        return sb.toString();
    }

    /**
     * Like toPrefixedBytes but with an explicit charset. Empty text or an unknown charset yields
     * the 00 00 header alone.
     */
    public static byte[] toPrefixedBytesWithCharset(String str, String charsetName) {
        byte data[] = toBytesWithCharset(str, charsetName);
        return prefixLength(data);
    }

    /**
     * An empty str gives null, not an empty array, so callers such as padString and
     * packTlvWithString then fail on .length.
     */
    public static byte[] toCharsetBytes(String str) {
        byte data[] = null;
        if(str.length() > 0) {
            try {
                data = str.getBytes(charsetName);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }
    /**
     * Same parsing and throwing as formatAmountSubstring, formatted through formatCents.
     */
    public static String formatCentsSubstring(String text, int i, int packetsize2) {
        long amount = Long.parseLong(safeSubstring(text, i, packetsize2 + i));
        return formatCents(amount);
    }

    public static void logHex(String tag, String prefix, byte buffer[]) {
        logHexSpaced(tag, prefix, buffer, buffer.length);
    }

    /**
     * A negative end means up to the end of text, so ("abc", 1, -1) gives "bc". Out-of-range
     * indexes or null text print the exception and give "", which callers then treat as empty
     * data.
     */
    public static String safeSubstring(String text, int begin, int end) {
        try {
            if(end >= 0)
                return text.substring(begin, end);
            return text.substring(begin);
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * For a non-negative val, writes its low length bytes at offset, most significant first: 258
     * with length 4 gives 00 00 01 02, and length 1 keeps only 02. The write is clipped by
     * safeArrayCopy.
     */
    public static void writeIntBigEndian(int val, byte data[], int offset, int length) {
        int i;

        byte b[] = new byte[length];
        for(i = 0; i < length; i++) {
            b[length - i - 1] = (byte) (val % 256);
            val = val / 256;
        }
        safeArrayCopy(data, offset, b, 0, length);
    }

    /**
     * Mirror of writeIntBigEndian with the least significant byte first: 258 with count 2 gives 02
     * 01.
     */
    public static void writeIntLittleEndian(int val, byte data[], int offset, int count) {
        int i;
        byte b[] = new byte[count];
        for(i = 0; i < count; i++) {
            b[i] = (byte) (val % 256);
            val = val / 256;
        }
        safeArrayCopy(data, offset, b, 0, count);
    }

    /**
     * Removes at most one trailing F: "1234F" gives "1234" and "12FF" gives "12F".
     */
    public static String trimTrailingF(String pad) {
        String fix = "F";
        if(pad.endsWith(fix)) {
            return safeSubstring(pad, 0, pad.length() - 1);
        }
        return pad;
    }

}
