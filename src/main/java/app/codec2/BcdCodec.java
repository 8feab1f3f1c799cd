/*
 * Converts between ASCII decimal strings, packed BCD and binary integers, does digit-by-digit
 * arithmetic on fixed-width ASCII and packed decimal buffers, and runs single and two-key triple
 * DES on 8-byte blocks. All methods are static and share no state: each call works only on the
 * buffers it is handed, writing in place or into a destination the caller sizes. The ASCII
 * arithmetic methods first call padLeftZeros and countDigits, then walk the digits from the last
 * byte toward the first. The packed methods instead rely on +6/+0x60 nibble corrections.
 * compareTimestamps chains decodeDateTime, bcdToLong and toEpochSeconds, and tripleDesProcess
 * chains three desBlock calls.
 */
package app.codec2;

import app.codec5.ByteArrays;
import bytecodec.BufferUtil;
import com.ex.trans.api.jni.JFun;
import datetime.CardAttributes;
import datetime.CardInfo2;

public class BcdCodec {
    // Returned when an argument is null or a length is out of range.
    public static final int ERR_INVALID_PARAM = 238;
    public static final int ERR_FAILURE = 237;

    /**
     * Packs len ASCII hex characters from src into (len + 1) / 2 bytes of dest, two per byte, with
     * the first character in the high nibble. Nothing is written when either array is null or len
     * is negative, and dest must already hold (len + 1) / 2 bytes. Example: "123" with len 3 gives
     * 0x12, 0x30, with the missing last character counting as zero.
     */
    public static void packDecimalString(byte[] dest, byte[] src, int len) {
        int pairs;
        int srcIdx;
        if (dest != null && src != null && len >= 0) {
            pairs = (len + 1) / 2;
            srcIdx = 0;
            int sIdx = 0;
            while (sIdx < pairs) {
                // Each character goes through hexDigitValue, so 'A'-'F' and 'a'-'f' pack as
                // 0xA-0xF and other characters pack as whatever that method maps them to.
                byte hi = (byte) (hexDigitValue(BufferUtil.unsignedByte(src[srcIdx])) << 4);
                dest[sIdx] = hi;
                int idx2 = srcIdx + 1;
                int lo = 0;
                // Only the last pair of an odd-length input takes the else branch, where lo stays
                // 0 and src is not read at index len.
                if (idx2 < len) {
                    lo = hexDigitValue(BufferUtil.unsignedByte(src[idx2]));
                    srcIdx = idx2 + 1;
                } else {
                    srcIdx = idx2;
                }
                dest[sIdx] = (byte) (hi | lo);
                sIdx++;
            }
        }
    }

    /**
     * Expands packed nibbles back to ASCII. len counts nibbles (output characters), not source
     * bytes, and each nibble becomes '0'-'9' or uppercase 'A'-'F' through nibbleToHexChar.
     * Example: src 0x12, 0x3F with len 3 writes "123" and drops the trailing F nibble. No
     * terminator is written, and dest needs len bytes.
     */
    public static void bcdToAscii(byte[] dest, byte[] src, int len) {
        if (src == null || dest == null || len < 0) {
            return;
        }
        int n = len / 2;
        int i = 0;
        int j = 0;
        while (i < n) {
            dest[j] = (byte) nibbleToHexChar((BufferUtil.unsignedByte(src[i]) & 0xF0) >> 4);
            dest[j + 1] = (byte) nibbleToHexChar(BufferUtil.unsignedByte(src[i]) & 0x0F);
            i++;
            j += 2;
        }
        // With an odd len only the high nibble of byte len / 2 is used, which is where
        // packDecimalString puts the last character of an odd-length string.
        if (len % 2 != 0) {
            dest[j] = (byte) nibbleToHexChar((BufferUtil.unsignedByte(src[i]) & 0xF0) >> 4);
        }
    }

    /**
     * Only the low four bits count: 0..9 map to 48..57 and 10..15 map to 65..70, so 0x2C gives
     * 'C'.
     */
    public static int nibbleToHexChar(int value) {
        int nibble = value & 0xf;
        if (nibble <= 9) {
            return nibble + 48;
        }
        return nibble + 55;
    }

    /**
     * Reads the low byte of bcd as two decimal digits, so 0x59 gives 59. Nibbles above 9 are not
     * rejected, so 0xAB gives 10 * 10 + 11 = 111.
     */
    public static int bcdToInt(int bcd) {
        return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
    }

    /**
     * Reads len bytes of src as packed BCD, most significant byte first, moving the running value
     * two decimal places per byte: 0x20, 0x24 gives 20 * 100 + 24 = 2024. A null array or a len of
     * zero or less yields 0.
     */
    public static long bcdToLong(byte[] src, int len) {
        long value = 0;
        if (len <= 0 || src == null) {
            return 0;
        }
        int i = 0;
        int n = len;
        while (n-- > 0) {
            value = (value * 100) + bcdToInt(BufferUtil.unsignedByte(src[i++]));
        }
        return value;
    }

    /**
     * Parses only the leading run of ASCII digits within len bytes, as found by countDigits, so
     * "123A5" yields 123 and a buffer starting with a non-digit yields 0. Each digit's value comes
     * from its low four bits.
     */
    public static long decimalStringToLong(byte[] src, int len) {
        long value = 0L;
        if (src == null) {
            return 0L;
        }
        int digits = countDigits(src, len);
        for (int i = 0; i < digits; i++) {
            value = value * 10L + (BufferUtil.unsignedByte(src[i]) & 0xf);
        }
        return value;
    }

    /**
     * XORs the first len bytes and returns the result in 0..255. A len of zero or less returns 0,
     * and a null array returns ERR_INVALID_PARAM.
     */
    public static int xorChecksum(byte[] data, int len) {
        int checksum = 0;
        if (data == null) {
            return ERR_INVALID_PARAM;
        }
        for (int i = 0; i < len; i++) {
            // Negative bytes are sign-extended to int here, which sets bits above bit 7; the final
            // & 255 removes them, so only the byte patterns matter.
            checksum ^= data[i];
        }
        return checksum & 255;
    }

    /**
     * Same as xorChecksum, but over data[start] through data[start + len - 1]. The range must lie
     * inside data, or the array access throws.
     */
    public static int xorChecksumRange(byte[] data, int start, int len) {
        int checksum = 0;
        if (data == null) {
            return ERR_INVALID_PARAM;
        }
        for (int i = start; i < start + len; i++) {
            checksum ^= data[i];
        }
        return checksum & 255;
    }

    /**
     * Reads buffer[0] as the high byte and buffer[1] as the low byte, so {0x12, 0x34} gives
     * 0x1234. A first byte of 0x80 or more gives a negative short.
     */
    public static short bytesToShort(byte[] buffer) {
        return (short) (BufferUtil.unsignedByte(buffer[1]) + (BufferUtil.unsignedByte(buffer[0]) << 8));
    }

    /**
     * Uses division rather than a shift, so this is the high nibble only for values 0..255; for
     * example 0xA7 gives 10.
     */
    public static int highNibble(int value) {
        return value / 16;
    }

    public static int lowNibble(int value) {
        return value & 0xf;
    }

    /**
     * Adds the ASCII decimal string addend to result in place and returns the carry out of the
     * leftmost digit (0 or 1). result is zero-padded first. addend contributes only its leading
     * digit run, whose last digit lines up with result's last byte. Example: result "58" plus
     * addend "7" followed by a non-digit, with bytes 2. 8 + 7 = 15 writes '5' and carries, then 5
     * + 0 + 1 writes '6', giving "65" and returning 0.
     */
    public static int addDecimalStrings(byte[] result, byte[] addend, int bytes) {
        if (result == null || addend == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        padLeftZeros(result, bytes);
        int addIdx = countDigits(addend, bytes);
        // The carry is biased by 160 so that two ASCII digits sum to their value modulo 256.
        int carry = 160;
        while (true) {
            int index = bytes - 1;
            if (bytes == 0) {
                return carry - 160;
            }
            // Once addend's digits run out, '0' (48) is used, so the remaining result digits only
            // absorb the carry.
            int addStart = addIdx != 0 ? BufferUtil.unsignedByte(addend[--addIdx]) : 48;
            int sum = (carry + BufferUtil.unsignedByte(result[index]) + addStart) & 0xFF;
            // After the bias wraps away, sum is the plain digit sum 0..19. Sums above 9 get 6
            // added so that the units digit sits in the low nibble: 15 + 6 = 0x15.
            if (sum > 9) {
                sum += 6;
                carry = 161;
            } else {
                carry = 160;
            }
            // ORing with 0x30 restores the ASCII digit, so 0x15 becomes '5'. The 0x10 bit left by
            // the +6 correction is already part of 0x30, so it disappears.
            result[index] = (byte) (sum | 48);
            bytes = index;
        }
    }

    /**
     * Splits a 7-byte packed BCD stamp into the two holders. Bytes 0-1 are the year (0x20 0x24
     * gives 2024), followed by one byte each for month, day, hour, minute and second. Both holders
     * are overwritten, and the array needs at least 7 bytes.
     */
    public static void decodeDateTime(byte[] bcdDateTime, CardInfo2 date, CardAttributes time) {
        date.setYear((short) bcdToLong(bcdDateTime, 2));
        date.setMonth((byte) bcdToLong(ByteArrays.copyRange(bcdDateTime, 2, 1), 1));
        date.setDay((byte) bcdToLong(ByteArrays.copyRange(bcdDateTime, 3, 1), 1));
        time.setHour((byte) bcdToLong(ByteArrays.copyRange(bcdDateTime, 4, 1), 1));
        time.setMinute((byte) bcdToLong(ByteArrays.copyRange(bcdDateTime, 5, 1), 1));
        time.setSecond((byte) bcdToLong(ByteArrays.copyRange(bcdDateTime, 6, 1), 1));
    }

    /**
     * Orders two 7-byte BCD stamps, returning -1, 0 or 1, and writes the absolute difference in
     * seconds into difference as a little-endian int. Returns ERR_INVALID_PARAM when any array is
     * null.
     */
    public static int compareTimestamps(byte[] left, byte[] right, byte[] difference) {
        CardInfo2 date = new CardInfo2(0);
        CardAttributes time = new CardAttributes(0);
        if (left == null || right == null || difference == null) {
            return ERR_INVALID_PARAM;
        }
        // The fields are big-endian BCD with the year first, so an unsigned byte-by-byte
        // comparison gives chronological order without decoding.
        int compare = ByteArrays.compareUnsigned(left, right, 7);
        int curTime = 0;
        if (compare == 0) {
            writeIntLittleEndian(difference, 0);
            return 0;
        }
        // One date/time pair is reused: left's seconds are saved in curTime before right is
        // decoded into the same objects, so this order must hold.
        decodeDateTime(left, date, time);
        curTime = toEpochSeconds(date, time);
        decodeDateTime(right, date, time);
        // The later stamp's seconds always come first in the subtraction, so difference is never
        // negative. Left 00:00:00 and right 00:01:30 on the same day write 90 and return -1.
        if (compare < 0) {
            writeIntLittleEndian(difference, toEpochSeconds(date, time) - curTime);
            return -1;
        }
        writeIntLittleEndian(difference, curTime - toEpochSeconds(date, time));
        return 1;
    }

    /**
     * Adds two big-endian packed BCD numbers of bytes bytes each, stores the sum in result, and
     * returns the carry out of the first byte (0 or 1). Both arrays must hold digits 0-9 in every
     * nibble for the nibble tests below to hold.
     */
    public static int addPackedBcd(byte[] result, byte[] addend, int bytes) {
        if (result == null || addend == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        // 0x66 is added to every byte so decimal carries behave like binary ones; 103 carries one more.
        int carry = 102;
        while (true) {
            int index = bytes - 1;
            if (bytes <= 0) {
                return carry - 102;
            }
            // The byte cast keeps only 8 bits, so a carry out of the high nibble appears as a
            // smaller high nibble rather than a larger value.
            int sum = BufferUtil.unsignedByte((byte) (BufferUtil.unsignedByte(addend[index]) + BufferUtil.unsignedByte(result[index]) + carry));
            // If the low digit did not carry, its nibble is result's low digit plus at least 6
            // without wrapping, so it is larger and the extra 6 is removed. A wrap means a real
            // decimal carry, and the nibble is already right. Example 0x58 + 0x07: 8 + 7 + 6 = 21
            // wraps to 5, which is not above 8, so it stays.
            if ((sum & 15) > (BufferUtil.unsignedByte(result[index]) & 15)) {
                sum -= 6;
            }
            int sumByte = sum;
            // Applies the same test to the high digit. With no decimal carry the nibble is above
            // result's high digit, so 0x60 is taken back and the next byte gets only the bias
            // (102). A wrap keeps the nibble and passes 103. Continuing the example, 0xC5 becomes
            // 0x65.
            if (sumByte / 16 > BufferUtil.unsignedByte(result[index]) / 16) {
                sumByte -= 96;
                carry = 102;
            } else {
                carry = 103;
            }
            result[index] = (byte) sumByte;
            bytes = index;
        }
    }

    /**
     * Runs one desBlock with both offsets at zero, using mask8 as the 8-byte key and encrypt as
     * the mode.
     */
    public static void desBlockAtZero(byte[] data8, byte[] dest8, byte[] mask8, int encrypt) {
        desBlock(data8, 0, dest8, 0, mask8, encrypt);
    }

    /**
     * Subtracts one from a right-aligned ASCII decimal string in place after zero-padding it.
     * Returns 0 normally, and 1 when every digit borrowed, as when "000" becomes "999".
     */
    public static int decrementDecimal(byte[] data, int bytes) {
        if (data == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        padLeftZeros(data, bytes);
        int i = bytes;
        while (true) {
            int index = i - 1;
            if (i == 0) {
                return 1;
            }
            int decremented = (BufferUtil.unsignedByte(data[index]) - 1) & 0xFF;
            data[index] = (byte) decremented;
            // Only '0' minus one drops below 48. That digit becomes '9' and the borrow moves left,
            // so "100" ends as "099".
            if (decremented < 48) {
                data[index] = (byte) 57;
                i = index;
            } else {
                return 0;
            }
        }
    }

    /**
     * Adds one to a right-aligned ASCII decimal string in place after zero-padding it. Returns 1
     * only when the carry runs past the first byte, as when "99" wraps to "00".
     */
    public static int incrementDecimal(byte[] data, int bytes) {
        if (data == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        padLeftZeros(data, bytes);
        int i = bytes;
        while (true) {
            int index = i - 1;
            if (i == 0) {
                return 1;
            }
            int incremented = (BufferUtil.unsignedByte(data[index]) + 1) & 0xFF;
            data[index] = (byte) incremented;
            // Only '9' plus one exceeds 57; it becomes '0' and the loop carries into the digit on
            // the left.
            if (incremented > 57) {
                data[index] = (byte) 48;
                i = index;
            } else {
                return 0;
            }
        }
    }

    /**
     * Subtracts the ASCII decimal string subtrahend from minuend in place, with subtrahend's
     * leading digit run aligned to the right end, and returns the final borrow. A return of 1
     * means subtrahend was larger, and minuend then holds the ten's complement: "05" minus "30"
     * leaves "75". Example: "30" minus "05" gives "25" and returns 0.
     */
    public static int subtractDecimalStrings(byte[] minuend, byte[] subtrahend, int bytes) {
        if (minuend == null || subtrahend == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        padLeftZeros(minuend, bytes);
        int borrow = 0;
        int subIdx = countDigits(subtrahend, bytes);
        int i = bytes;
        while (true) {
            int index = i - 1;
            if (i == 0) {
                return borrow;
            }
            int decrement = subIdx != 0 ? BufferUtil.unsignedByte(subtrahend[--subIdx]) : 48;
            // Both operands are ASCII, so the 48 offsets cancel and the masked value is the digit
            // difference. A negative difference wraps to 246..255; for example '3' - '5' gives
            // 254.
            int currentByte = BufferUtil.unsignedByte((byte) (((BufferUtil.unsignedByte(minuend[index]) - decrement) - borrow) & 0xFF));
            // A wrapped value always exceeds an ASCII digit (at most 57), while a difference of
            // 0..9 never does, so this test detects a borrow. Subtracting 246 turns 254 into 8,
            // the digit of 13 - 5.
            if (currentByte > decrement) {
                currentByte -= 246;
                borrow = 1;
            } else {
                borrow = 0;
            }
            minuend[index] = (byte) (currentByte | 48);
            i = index;
        }
    }

    /**
     * Subtracts big-endian packed BCD subtrahend from minuend in place. Returns the borrow out of
     * the first byte, which is 1 when subtrahend was larger.
     */
    public static int subtractPacked(byte[] minuend, byte[] subtrahend, int bytes) {
        if (minuend == null || subtrahend == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        int borrow = 0;
        while (true) {
            int index = bytes - 1;
            if (bytes <= 0) {
                return borrow;
            }
            // On entry borrow is the 0 or 1 carried from the byte to the right. 6 is added when
            // the low digit must borrow, which skips the six nibble codes A-F.
            if ((BufferUtil.unsignedByte(minuend[index]) & 15) < (BufferUtil.unsignedByte(subtrahend[index]) & 15) + borrow) {
                borrow += 6;
            }
            // 96 (0x60) is the matching correction for the high digit when the whole byte would go
            // negative. Example 0x23 - 0x05: the low test adds 6, this test fails, and 35 - 5 - 6
            // = 24 stores 0x18.
            if (BufferUtil.unsignedByte(minuend[index]) < BufferUtil.unsignedByte(subtrahend[index]) + borrow) {
                borrow += 96;
            }
            minuend[index] = (byte) (BufferUtil.unsignedByte(minuend[index]) - BufferUtil.unsignedByte(subtrahend[index]) - borrow);
            // Only a total of 96 or more means the high digit borrowed, so only then is 1 passed
            // to the byte on the left; a borrow by the low digit alone stays inside this byte.
            borrow = borrow >= 96 ? 1 : 0;
            bytes = index;
        }
    }

    /**
     * Two-key triple DES on the 8-byte block at inputOffset. Key bytes 0..7 form key1 and bytes
     * 8..15 form key2; key1 is used on the two outer passes. Mode 1 runs encrypt-decrypt-encrypt
     * and mode 0 runs decrypt-encrypt-decrypt. Null arrays or any other mode return without
     * touching output.
     */
    public static void tripleDesProcess(byte[] input, int inputOffset, byte[] output, int outputOffset, byte[] key, int mode) {
        byte[] key1 = new byte[8];
        byte[] key2 = new byte[8];
        if (input == null || output == null || key == null || (mode != 0 && mode != 1)) {
            return;
        }
        System.arraycopy(key, 0, key1, 0, 8);
        // key must hold at least 8 bytes. With 8..15 bytes only that many go into key2, and the
        // rest of key2 stays zero.
        System.arraycopy(key, 8, key2, 0, key.length - 8 >= 8 ? 8 : key.length - 8);
        desBlock(input, inputOffset, output, outputOffset, key1, mode);
        // The second and third passes read and write the same output bytes. desBlock unpacks its
        // whole input before writing output, so in-place use gives the same result as separate
        // buffers.
        desBlock(output, outputOffset, output, outputOffset, key2, mode > 0 ? 0 : 1);
        desBlock(output, outputOffset, output, outputOffset, key1, mode);
    }

    /**
     * Calls tripleDesProcess with both offsets at zero and password as the key.
     */
    public static void tripleDesCrypt(byte[] inBuf, byte[] outBuf, byte[] password, int mode) {
        tripleDesProcess(inBuf, 0, outBuf, 0, password, mode);
    }


    /**
     * Maps an ASCII character code to a nibble: '0'-'9' to 0-9, and 'A'-'F' or 'a'-'f' to 10-15.
     */
    public static int hexDigitValue(int b) {
        if (b >= 48 && b <= 57) {
            return b - 48;
        }
        if (b >= 65 && b <= 70) {
            return b - 55;
        }
        if (b >= 97 && b <= 102) {
            return b - 87;
        }
        // Codes below '0' or above '?' map to 15, while the six codes ':' through '?' fall through
        // to the last line and give 10-15.
        if (b <= 57 || b > 63) {
            return 15;
        }
        return b - 48;
    }

    // DES on one 8-byte block, one bit per array element; mode 1 encrypts, mode 0 decrypts.
    public static void desBlock(byte[] input, int input_off, byte[] output, int output_off, byte[] deskey, int mode) {
        // lr holds the two 32-bit halves (L in 0..31, R in 32..63) and pcr the 56 key bits.
        // roundkey and subkey double as scratch for the expanded half, the round subkey and the
        // S-box output. Every array stores one bit per element.
        byte[] lr = new byte[64];
        byte[] pcr = new byte[56];
        byte[] roundkey = new byte[48];
        byte[] subkey = new byte[48];
        byte[] tmp = new byte[64];
        byte[] keybuf = new byte[64];
        byte[][][] sboxes = {
                {
                        {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7},
                        {0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8},
                        {4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0},
                        {15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13}
                }, {
                        {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10},
                        {3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5},
                        {0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15},
                        {13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9}
                }, {
                        {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8},
                        {13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1},
                        {13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7},
                        {1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12}
                }, {
                        {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15},
                        {13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9},
                        {10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4},
                        {3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14}
                }, {
                        {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9},
                        {14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6},
                        {4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14},
                        {11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3}
                }, {
                        {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11},
                        {10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8},
                        {9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6},
                        {4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13}
                }, {
                        {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1},
                        {13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6},
                        {1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2},
                        {6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12}
                }, {
                        {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7},
                        {1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2},
                        {7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8},
                        {2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}
                }
        };
        // Left-rotation counts per round. They add up to 28, so after all 16 rounds each 28-bit
        // key half is back where it started, which the decrypt schedule relies on.
        int[]      totrot      = new int[]{1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
        // Four bits of each value 0..15, most significant first.
        byte[] nibbleBits  = new byte[64];
        nibbleBits[7] = 1;
        nibbleBits[10] = 1;
        nibbleBits[14] = 1;
        nibbleBits[15] = 1;
        nibbleBits[17] = 1;
        nibbleBits[21] = 1;
        nibbleBits[23] = 1;
        nibbleBits[25] = 1;
        nibbleBits[26] = 1;
        nibbleBits[29] = 1;
        nibbleBits[30] = 1;
        nibbleBits[31] = 1;
        nibbleBits[32] = 1;
        nibbleBits[36] = 1;
        nibbleBits[39] = 1;
        nibbleBits[40] = 1;
        nibbleBits[42] = 1;
        nibbleBits[44] = 1;
        nibbleBits[46] = 1;
        nibbleBits[47] = 1;
        nibbleBits[48] = 1;
        nibbleBits[49] = 1;
        nibbleBits[52] = 1;
        nibbleBits[53] = 1;
        nibbleBits[55] = 1;
        nibbleBits[56] = 1;
        nibbleBits[57] = 1;
        nibbleBits[58] = 1;
        nibbleBits[60] = 1;
        nibbleBits[61] = 1;
        nibbleBits[62] = 1;
        nibbleBits[63] = 1;
        // The check comes after the tables are built, so invalid arguments still allocate them,
        // but output is not written.
        if (input == null || output == null || deskey == null || (mode != 0 && mode != 1)) {
            return;
        }
        // Unpacks the eight key bytes into 64 bits, most significant bit first within each byte.
        for (int i = 0; i < 8; ++i) {
            int k = deskey[i] & 0xff;
            keybuf[i * 8 + 0] = (byte) ((k / 128) % 2);
            keybuf[i * 8 + 1] = (byte) ((k / 64) % 2);
            keybuf[i * 8 + 2] = (byte) ((k / 32) % 2);
            keybuf[i * 8 + 3] = (byte) ((k / 16) % 2);
            keybuf[i * 8 + 4] = (byte) ((k / 8) % 2);
            keybuf[i * 8 + 5] = (byte) ((k / 4) % 2);
            keybuf[i * 8 + 6] = (byte) ((k / 2) % 2);
            keybuf[i * 8 + 7] = (byte) (k % 2);
        }
        // The whole input block is unpacked before anything is written to output, which lets
        // callers pass the same array and offset for input and output.
        for (int i = 0; i < 8; ++i) {
            int k = input[i + input_off] & 0xff;
            tmp[i * 8 + 0] = (byte) ((k / 128) % 2);
            tmp[i * 8 + 1] = (byte) ((k / 64) % 2);
            tmp[i * 8 + 2] = (byte) ((k / 32) % 2);
            tmp[i * 8 + 3] = (byte) ((k / 16) % 2);
            tmp[i * 8 + 4] = (byte) ((k / 8) % 2);
            tmp[i * 8 + 5] = (byte) ((k / 4) % 2);
            tmp[i * 8 + 6] = (byte) ((k / 2) % 2);
            tmp[i * 8 + 7] = (byte) (k % 2);
        }
        // The initial permutation spreads the block bits into L (lr 0..31) and R (lr 32..63).
        lr[0] = tmp[57];
        lr[1] = tmp[49];
        lr[2] = tmp[41];
        lr[3] = tmp[33];
        lr[4] = tmp[25];
        lr[5] = tmp[17];
        lr[6] = tmp[9];
        lr[7] = tmp[1];
        lr[8] = tmp[59];
        lr[9] = tmp[51];
        lr[10] = tmp[43];
        lr[11] = tmp[35];
        lr[12] = tmp[27];
        lr[13] = tmp[19];
        lr[14] = tmp[11];
        lr[15] = tmp[3];
        lr[16] = tmp[61];
        lr[17] = tmp[53];
        lr[18] = tmp[45];
        lr[19] = tmp[37];
        lr[20] = tmp[29];
        lr[21] = tmp[21];
        lr[22] = tmp[13];
        lr[23] = tmp[5];
        lr[24] = tmp[63];
        lr[25] = tmp[55];
        lr[26] = tmp[47];
        lr[27] = tmp[39];
        lr[28] = tmp[31];
        lr[29] = tmp[23];
        lr[30] = tmp[15];
        lr[31] = tmp[7];
        lr[32] = tmp[56];
        lr[33] = tmp[48];
        lr[34] = tmp[40];
        lr[35] = tmp[32];
        lr[36] = tmp[24];
        lr[37] = tmp[16];
        lr[38] = tmp[8];
        lr[39] = tmp[0];
        lr[40] = tmp[58];
        lr[41] = tmp[50];
        lr[42] = tmp[42];
        lr[43] = tmp[34];
        lr[44] = tmp[26];
        lr[45] = tmp[18];
        lr[46] = tmp[10];
        lr[47] = tmp[2];
        lr[48] = tmp[60];
        lr[49] = tmp[52];
        lr[50] = tmp[44];
        lr[51] = tmp[36];
        lr[52] = tmp[28];
        lr[53] = tmp[20];
        lr[54] = tmp[12];
        lr[55] = tmp[4];
        lr[56] = tmp[62];
        lr[57] = tmp[54];
        lr[58] = tmp[46];
        lr[59] = tmp[38];
        lr[60] = tmp[30];
        lr[61] = tmp[22];
        lr[62] = tmp[14];
        lr[63] = tmp[6];
        // Selects 56 key bits into two 28-bit halves, pcr 0..27 and pcr 28..55. keybuf indices 7,
        // 15, ..., 63 never appear, so the lowest bit of every key byte is ignored.
        pcr[0] = keybuf[56];
        pcr[1] = keybuf[48];
        pcr[2] = keybuf[40];
        pcr[3] = keybuf[32];
        pcr[4] = keybuf[24];
        pcr[5] = keybuf[16];
        pcr[6] = keybuf[8];
        pcr[7] = keybuf[0];
        pcr[8] = keybuf[57];
        pcr[9] = keybuf[49];
        pcr[10] = keybuf[41];
        pcr[11] = keybuf[33];
        pcr[12] = keybuf[25];
        pcr[13] = keybuf[17];
        pcr[14] = keybuf[9];
        pcr[15] = keybuf[1];
        pcr[16] = keybuf[58];
        pcr[17] = keybuf[50];
        pcr[18] = keybuf[42];
        pcr[19] = keybuf[34];
        pcr[20] = keybuf[26];
        pcr[21] = keybuf[18];
        pcr[22] = keybuf[10];
        pcr[23] = keybuf[2];
        pcr[24] = keybuf[59];
        pcr[25] = keybuf[51];
        pcr[26] = keybuf[43];
        pcr[27] = keybuf[35];
        pcr[28] = keybuf[62];
        pcr[29] = keybuf[54];
        pcr[30] = keybuf[46];
        pcr[31] = keybuf[38];
        pcr[32] = keybuf[30];
        pcr[33] = keybuf[22];
        pcr[34] = keybuf[14];
        pcr[35] = keybuf[6];
        pcr[36] = keybuf[61];
        pcr[37] = keybuf[53];
        pcr[38] = keybuf[45];
        pcr[39] = keybuf[37];
        pcr[40] = keybuf[29];
        pcr[41] = keybuf[21];
        pcr[42] = keybuf[13];
        pcr[43] = keybuf[5];
        pcr[44] = keybuf[60];
        pcr[45] = keybuf[52];
        pcr[46] = keybuf[44];
        pcr[47] = keybuf[36];
        pcr[48] = keybuf[28];
        pcr[49] = keybuf[20];
        pcr[50] = keybuf[12];
        pcr[51] = keybuf[4];
        pcr[52] = keybuf[27];
        pcr[53] = keybuf[19];
        pcr[54] = keybuf[11];
        pcr[55] = keybuf[3];
        // The sixteen rounds are numbered 1..16, so iteration - 1 and 17 - iteration index totrot
        // directly.
        for (int iteration = 1; iteration < 17; ++iteration) {
            // tmp keeps a copy of R, both for the expansion and to become the next L at the end of
            // the round.
            for (int j = 0; j < 32; ++j) {
                tmp[j] = lr[j + 32];
            }

            // Expands R to 48 bits: each group of four bits gets its neighbours on both sides,
            // wrapping between bit 31 and bit 0 at the ends.
            roundkey[0] = tmp[31];
            roundkey[1] = tmp[0];
            roundkey[2] = tmp[1];
            roundkey[3] = tmp[2];
            roundkey[4] = tmp[3];
            roundkey[5] = tmp[4];
            roundkey[6] = tmp[3];
            roundkey[7] = tmp[4];
            roundkey[8] = tmp[5];
            roundkey[9] = tmp[6];
            roundkey[10] = tmp[7];
            roundkey[11] = tmp[8];
            roundkey[12] = tmp[7];
            roundkey[13] = tmp[8];
            roundkey[14] = tmp[9];
            roundkey[15] = tmp[10];
            roundkey[16] = tmp[11];
            roundkey[17] = tmp[12];
            roundkey[18] = tmp[11];
            roundkey[19] = tmp[12];
            roundkey[20] = tmp[13];
            roundkey[21] = tmp[14];
            roundkey[22] = tmp[15];
            roundkey[23] = tmp[16];
            roundkey[24] = tmp[15];
            roundkey[25] = tmp[16];
            roundkey[26] = tmp[17];
            roundkey[27] = tmp[18];
            roundkey[28] = tmp[19];
            roundkey[29] = tmp[20];
            roundkey[30] = tmp[19];
            roundkey[31] = tmp[20];
            roundkey[32] = tmp[21];
            roundkey[33] = tmp[22];
            roundkey[34] = tmp[23];
            roundkey[35] = tmp[24];
            roundkey[36] = tmp[23];
            roundkey[37] = tmp[24];
            roundkey[38] = tmp[25];
            roundkey[39] = tmp[26];
            roundkey[40] = tmp[27];
            roundkey[41] = tmp[28];
            roundkey[42] = tmp[27];
            roundkey[43] = tmp[28];
            roundkey[44] = tmp[29];
            roundkey[45] = tmp[30];
            roundkey[46] = tmp[31];
            roundkey[47] = tmp[0];
            // Encryption rotates both key halves left by this round's count before the subkey is
            // selected, so round 1 already uses a shifted key.
            if (mode != 0) {
                int shifts = totrot[iteration - 1];
                for (int k = 0; k < shifts; ++k) {
                    byte m = pcr[0];
                    byte l = pcr[28];
                    for (int i = 0; i < 27; ++i) {
                        pcr[i] = pcr[i + 1];
                        pcr[i + 28] = pcr[i + 29];
                    }
                    pcr[27] = m;
                    pcr[55] = l;
                }
            } else if (iteration > 1) {
                int shifts = totrot[17 - iteration];
                for (int k = 0; k < shifts; ++k) {
                    byte m = pcr[27];
                    byte l = pcr[55];
                    for (int i = 27; i > 0; --i) {
                        pcr[i] = pcr[i - 1];
                        pcr[i + 28] = pcr[i + 27];
                    }
                    pcr[0] = m;
                    pcr[28] = l;
                }
            }
            // Picks 48 of the 56 rotated key bits as this round's subkey.
            subkey[0] = pcr[13];
            subkey[1] = pcr[16];
            subkey[2] = pcr[10];
            subkey[3] = pcr[23];
            subkey[4] = pcr[0];
            subkey[5] = pcr[4];
            subkey[6] = pcr[2];
            subkey[7] = pcr[27];
            subkey[8] = pcr[14];
            subkey[9] = pcr[5];
            subkey[10] = pcr[20];
            subkey[11] = pcr[9];
            subkey[12] = pcr[22];
            subkey[13] = pcr[18];
            subkey[14] = pcr[11];
            subkey[15] = pcr[3];
            subkey[16] = pcr[25];
            subkey[17] = pcr[7];
            subkey[18] = pcr[15];
            subkey[19] = pcr[6];
            subkey[20] = pcr[26];
            subkey[21] = pcr[19];
            subkey[22] = pcr[12];
            subkey[23] = pcr[1];
            subkey[24] = pcr[40];
            subkey[25] = pcr[51];
            subkey[26] = pcr[30];
            subkey[27] = pcr[36];
            subkey[28] = pcr[46];
            subkey[29] = pcr[54];
            subkey[30] = pcr[29];
            subkey[31] = pcr[39];
            subkey[32] = pcr[50];
            subkey[33] = pcr[44];
            subkey[34] = pcr[32];
            subkey[35] = pcr[47];
            subkey[36] = pcr[43];
            subkey[37] = pcr[48];
            subkey[38] = pcr[38];
            subkey[39] = pcr[55];
            subkey[40] = pcr[33];
            subkey[41] = pcr[52];
            subkey[42] = pcr[45];
            subkey[43] = pcr[41];
            subkey[44] = pcr[49];
            subkey[45] = pcr[35];
            subkey[46] = pcr[28];
            subkey[47] = pcr[31];
            // XORing with the subkey leaves the six-bit S-box inputs in roundkey.
            for (int i = 0; i < 48; ++i) {
                roundkey[i] ^= subkey[i];
            }
            // Each S-box takes six bits: the outer two (here roundkey 0 and 5) pick the row and
            // the inner four pick the column. The 0..15 result times 4 indexes nibbleBits, whose
            // four entries are its bits. subkey 0..31 is reused to hold the 32 output bits.
            int idx = sboxes[0][roundkey[0] * 2 + roundkey[5]][((roundkey[1] * 2 + roundkey[2]) * 2 + roundkey[3]) * 2 + roundkey[4]] * 4;
            subkey[0] = nibbleBits[idx];
            subkey[1] = nibbleBits[idx + 1];
            subkey[2] = nibbleBits[idx + 2];
            subkey[3] = nibbleBits[idx + 3];
            idx = sboxes[1][roundkey[6] * 2 + roundkey[11]][((roundkey[7] * 2 + roundkey[8]) * 2 + roundkey[9]) * 2 + roundkey[10]] * 4;
            subkey[4] = nibbleBits[idx];
            subkey[5] = nibbleBits[idx + 1];
            subkey[6] = nibbleBits[idx + 2];
            subkey[7] = nibbleBits[idx + 3];
            idx = sboxes[2][roundkey[12] * 2 + roundkey[17]][((roundkey[13] * 2 + roundkey[14]) * 2 + roundkey[15]) * 2 + roundkey[16]] * 4;
            subkey[8] = nibbleBits[idx];
            subkey[9] = nibbleBits[idx + 1];
            subkey[10] = nibbleBits[idx + 2];
            subkey[11] = nibbleBits[idx + 3];
            idx = sboxes[3][roundkey[18] * 2 + roundkey[23]][((roundkey[19] * 2 + roundkey[20]) * 2 + roundkey[21]) * 2 + roundkey[22]] * 4;
            subkey[12] = nibbleBits[idx];
            subkey[13] = nibbleBits[idx + 1];
            subkey[14] = nibbleBits[idx + 2];
            subkey[15] = nibbleBits[idx + 3];
            idx = sboxes[4][roundkey[24] * 2 + roundkey[29]][((roundkey[25] * 2 + roundkey[26]) * 2 + roundkey[27]) * 2 + roundkey[28]] * 4;
            subkey[16] = nibbleBits[idx];
            subkey[17] = nibbleBits[idx + 1];
            subkey[18] = nibbleBits[idx + 2];
            subkey[19] = nibbleBits[idx + 3];
            idx = sboxes[5][roundkey[30] * 2 + roundkey[35]][((roundkey[31] * 2 + roundkey[32]) * 2 + roundkey[33]) * 2 + roundkey[34]] * 4;
            subkey[20] = nibbleBits[idx];
            subkey[21] = nibbleBits[idx + 1];
            subkey[22] = nibbleBits[idx + 2];
            subkey[23] = nibbleBits[idx + 3];
            idx = sboxes[6][roundkey[36] * 2 + roundkey[41]][((roundkey[37] * 2 + roundkey[38]) * 2 + roundkey[39]) * 2 + roundkey[40]] * 4;
            subkey[24] = nibbleBits[idx];
            subkey[25] = nibbleBits[idx + 1];
            subkey[26] = nibbleBits[idx + 2];
            subkey[27] = nibbleBits[idx + 3];
            idx = sboxes[7][roundkey[42] * 2 + roundkey[47]][((roundkey[43] * 2 + roundkey[44]) * 2 + roundkey[45]) * 2 + roundkey[46]] * 4;
            subkey[28] = nibbleBits[idx];
            subkey[29] = nibbleBits[idx + 1];
            subkey[30] = nibbleBits[idx + 2];
            subkey[31] = nibbleBits[idx + 3];

            // Permutes the 32 S-box output bits into roundkey 0..31, which gives the result of the
            // round function.
            roundkey[0] = subkey[15];
            roundkey[1] = subkey[6];
            roundkey[2] = subkey[19];
            roundkey[3] = subkey[20];
            roundkey[4] = subkey[28];
            roundkey[5] = subkey[11];
            roundkey[6] = subkey[27];
            roundkey[7] = subkey[16];
            roundkey[8] = subkey[0];
            roundkey[9] = subkey[14];
            roundkey[10] = subkey[22];
            roundkey[11] = subkey[25];
            roundkey[12] = subkey[4];
            roundkey[13] = subkey[17];
            roundkey[14] = subkey[30];
            roundkey[15] = subkey[9];
            roundkey[16] = subkey[1];
            roundkey[17] = subkey[7];
            roundkey[18] = subkey[23];
            roundkey[19] = subkey[13];
            roundkey[20] = subkey[31];
            roundkey[21] = subkey[26];
            roundkey[22] = subkey[2];
            roundkey[23] = subkey[8];
            roundkey[24] = subkey[18];
            roundkey[25] = subkey[12];
            roundkey[26] = subkey[29];
            roundkey[27] = subkey[5];
            roundkey[28] = subkey[21];
            roundkey[29] = subkey[10];
            roundkey[30] = subkey[3];
            roundkey[31] = subkey[24];
            // Feistel step: the new R is the old L XOR the round function, and the new L is the
            // old R saved in tmp.
            for (int i = 0; i < 32; ++i) {
                lr[i + 32] = (byte) (lr[i] ^ roundkey[i]);
                lr[i] = tmp[i];
            }
        }
        // Swaps the halves once more, so the last round's output goes into the final permutation
        // unswapped.
        for (int i = 0; i < 32; ++i) {
            byte k = lr[i];
            lr[i] = lr[i + 32];
            lr[i + 32] = k;
        }
        // The final permutation, the inverse of the initial one, writes back into tmp.
        tmp[0] = lr[39];
        tmp[1] = lr[7];
        tmp[2] = lr[47];
        tmp[3] = lr[15];
        tmp[4] = lr[55];
        tmp[5] = lr[23];
        tmp[6] = lr[63];
        tmp[7] = lr[31];
        tmp[8] = lr[38];
        tmp[9] = lr[6];
        tmp[10] = lr[46];
        tmp[11] = lr[14];
        tmp[12] = lr[54];
        tmp[13] = lr[22];
        tmp[14] = lr[62];
        tmp[15] = lr[30];
        tmp[16] = lr[37];
        tmp[17] = lr[5];
        tmp[18] = lr[45];
        tmp[19] = lr[13];
        tmp[20] = lr[53];
        tmp[21] = lr[21];
        tmp[22] = lr[61];
        tmp[23] = lr[29];
        tmp[24] = lr[36];
        tmp[25] = lr[4];
        tmp[26] = lr[44];
        tmp[27] = lr[12];
        tmp[28] = lr[52];
        tmp[29] = lr[20];
        tmp[30] = lr[60];
        tmp[31] = lr[28];
        tmp[32] = lr[35];
        tmp[33] = lr[3];
        tmp[34] = lr[43];
        tmp[35] = lr[11];
        tmp[36] = lr[51];
        tmp[37] = lr[19];
        tmp[38] = lr[59];
        tmp[39] = lr[27];
        tmp[40] = lr[34];
        tmp[41] = lr[2];
        tmp[42] = lr[42];
        tmp[43] = lr[10];
        tmp[44] = lr[50];
        tmp[45] = lr[18];
        tmp[46] = lr[58];
        tmp[47] = lr[26];
        tmp[48] = lr[33];
        tmp[49] = lr[1];
        tmp[50] = lr[41];
        tmp[51] = lr[9];
        tmp[52] = lr[49];
        tmp[53] = lr[17];
        tmp[54] = lr[57];
        tmp[55] = lr[25];
        tmp[56] = lr[32];
        tmp[57] = lr[0];
        tmp[58] = lr[40];
        tmp[59] = lr[8];
        tmp[60] = lr[48];
        tmp[61] = lr[16];
        tmp[62] = lr[56];
        tmp[63] = lr[24];
        // Repacks each group of eight bits into one byte, most significant bit first. The byte may
        // go negative between steps, but the arithmetic wraps modulo 256, so the final bit pattern
        // is exact.
        int tp = 0;
        for (int i = 0; i < 8; ++i) {
            output[i+output_off] = 0;
            for (int k = 0; k < 7; ++k) {
                output[i+output_off] = (byte)((output[i+output_off] + tmp[tp + k]) * 2);
            }
            output[i+output_off] += tmp[tp + 7];
            tp += 8;
        }
    }

    /**
     * Passes every argument straight to the native JFun routine and returns its result unchanged.
     * Nothing is checked on the Java side.
     */
    public static int sm4Crypt(byte[] input, int length, byte[] key, byte[] output, int mode){
        return JFun.Sm4Calc_jni(input,length,key,output,mode);
    }

    // Seconds counted from year 0; used to take differences between timestamps.
    public static int toEpochSeconds(CardInfo2 date, CardAttributes time) {
        int leap, c4, c100, c400, total;
        // Row 1 is for leap years. Index 0 is a placeholder so that months 1..12 index the rows
        // directly.
        int[][] months = {{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
                {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};
        // total first counts the leap days in years 1..year-1 by the 4/100/400 rule. A year of 0
        // is clamped so that no negative count results.
        total = date.getYear() - 1;
        total = (total < 0) ? 0 : total;
        c4 = total / 4;
        c100 = total / 100;
        c400 = total / 400;
        total = c4 - c100 + c400;
        // Each year from 0 to year - 1 adds 365 days. The absolute offset does not matter to
        // compareTimestamps, which only subtracts two of these values.
        total += date.getYear() * 365;
        leap = isLeapYear(date.getYear()) ? 1 : 0;
        // Adds the full months before the current one; month 3 of 2024 adds 31 + 29 = 60 days.
        for (c4 = 1; c4 < date.getMonth(); c4++)
            total += months[leap][c4];
        // The day of the month is added as it is, not minus one, and the day total is turned into
        // seconds before the time of day is added.
        total = (total + date.getDay()) * 24 * 60 * 60;
        total += time.getHour() * 60 * 60;
        total += time.getMinute() * 60;
        total += time.getSecond();
        return total;
    }

    /**
     * Applies the Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0)
                || (year % 400 == 0);
    }

    /**
     * Adds one to a big-endian packed BCD number in place. Returns 1 only when the carry runs past
     * the first byte, as when 0x99 0x99 becomes 0x00 0x00.
     */
    public static int incrementPacked(byte[] data, int bytes) {
        if (data == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        int i = bytes;
        while (true) {
            int index = i - 1;
            if (i == 0) {
                return 1;
            }
            data[index] = (byte) (data[index] + 1);
            // A low nibble of 10 after the increment is moved into the high digit by adding 6, so
            // 0x19 + 1 = 0x1A becomes 0x20.
            if ((BufferUtil.unsignedByte(data[index]) & 15) > 9) {
                data[index] = (byte) (data[index] + 6);
            }
            // A high nibble of 9 or less (144 is 0x90) means no carry leaves this byte.
            if ((BufferUtil.unsignedByte(data[index]) & 240) <= 144) {
                return 0;
            }
            // A high nibble of 10 plus 0x60 wraps the byte to zero, so 0x99 goes to 0x9A, then
            // 0xA0, then 0x00, and the loop carries into the byte on the left.
            data[index] = (byte) (data[index] + 96);
            i = index;
        }
    }

    /**
     * Subtracts one from a big-endian packed BCD number in place. Returns 1 only when the borrow
     * runs past the first byte, as when 0x00 becomes 0x99.
     */
    public static int decrementPacked(byte[] data, int bytes) {
        if (data == null || bytes <= 0) {
            return ERR_INVALID_PARAM;
        }
        int i = bytes;
        while (true) {
            int index = i - 1;
            if (i == 0) {
                return 1;
            }
            data[index] = (byte) (data[index] - 1);
            // A low nibble of 0 minus one wraps to F, and taking 6 more turns it into 9, so 0x20 -
            // 1 = 0x1F becomes 0x19.
            if ((BufferUtil.unsignedByte(data[index]) & 15) > 9) {
                data[index] = (byte) (data[index] - 6);
            }
            // The high nibble only exceeds 9 when the whole byte was 0x00 and wrapped to 0xF9.
            if ((BufferUtil.unsignedByte(data[index]) & 240) <= 144) {
                return 0;
            }
            // 0xF9 minus 0x60 gives 0x99, and the borrow moves to the byte on the left.
            data[index] = (byte) (data[index] - 96);
            i = index;
        }
    }

    /**
     * Writes the low byte first into dest[0..3], so 90 gives 0x5A, 0, 0, 0. A null or shorter
     * array is left alone.
     */
    public static void writeIntLittleEndian(byte[] dest, int value) {
        if (dest == null || dest.length < 4) {
            return;
        }
        dest[0] = (byte) (value & 255);
        dest[1] = (byte) ((value >> 8) & 255);
        dest[2] = (byte) ((value >> 16) & 255);
        dest[3] = (byte) ((value >> 24) & 255);
    }

    /**
     * Counts bytes from index 0 while they are ASCII '0'-'9', stopping at len or at the first
     * other byte. The arithmetic methods use this to find where a digit string ends.
     */
    public static int countDigits(byte[] src, int len) {
        int count = 0;
        while (count < len && BufferUtil.unsignedByte(src[count]) <= 57 && BufferUtil.unsignedByte(src[count]) >= 48) {
            count++;
        }
        return count;
    }

    /**
     * For non-negative values, writes the decimal digits of value as ASCII into dest, followed by
     * a 0 byte, so dest needs the digit count plus one bytes. The do-while makes 0 produce "0".
     */
    public static void longToDecimalBytes(long value, byte[] dest) {
        if (dest == null) {
            return;
        }
        // 20 bytes cover the 19 digits of the largest long plus the terminator.
        byte[] buffer = new byte[20];
        int pos = 0;
        do {
            // Digits come out least significant first, so 407 is stored as '7', '0', '4' and
            // reversed below.
            buffer[pos++] = (byte) (48 | (value % 10));
            value /= 10;
        } while (value != 0);
        buffer[pos] = 0;
        for (int i = 0; i < pos; i++) {
            dest[i] = buffer[pos - 1 - i];
        }
        dest[pos] = 0;
    }

    /**
     * Packs value as maxLen bytes of BCD (2 * maxLen digits), right-aligned with leading zeros: 42
     * with maxLen 3 packs "000042" into 0x00 0x00 0x42. Returns maxLen, or 0 when dest is null or
     * maxLen is negative.
     */
    public static int formatLongToPacked(byte[] dest, long value, int maxLen) {
        if (dest == null || maxLen < 0) {
            return 0;
        }
        int len = maxLen * 2;
        byte[] paddedAscii = new byte[len + 1];
        byte[] rawAscii = new byte[100];
        ByteArrays.fillByte(rawAscii, 0, 100);
        ByteArrays.fillByte(paddedAscii, 48, len);
        paddedAscii[len] = 0;
        longToDecimalBytes(value, rawAscii);
        int rawLen = ByteArrays.strlen(rawAscii);
        // When the number has at least 2 * maxLen digits, packing the first len characters keeps
        // the most significant ones, so 12345 with maxLen 2 packs "1234". A maxLen of 0 also takes
        // this path and writes nothing.
        if (rawLen >= len) {
            packDecimalString(dest, rawAscii, len);
        } else {
            // A shorter number is copied into the right end of the '0'-filled buffer, which pads
            // it on the left.
            System.arraycopy(rawAscii, 0, paddedAscii, len - rawLen, rawLen);
            packDecimalString(dest, paddedAscii, len);
        }
        return maxLen;
    }

    /**
     * Stores the low 16 bits of value big-endian in dest[0..1] and drops any higher bits;
     * bytesToShort reads this layout back.
     */
    public static void writeShortBigEndian(byte[] dest, int value) {
        dest[1] = (byte) (value & 255);
        dest[0] = (byte) ((value & 65280) >> 8);
    }

    /**
     * Writes digits bytes (not decimal digits) of packed BCD, filling backward from dest[digits -
     * 1] with two decimal digits per byte. 2024 with digits 2 gives 0x20 0x24, the form bcdToLong
     * reads back. Digits that do not fit are dropped.
     */
    public static void writeBcdInt(byte[] dest, int value, int digits) {
        for (int i = digits; i > 0; i--) {
            int rem = value % 100;
            dest[i - 1] = (byte) ((rem % 10) | ((rem / 10) << 4));
            value /= 100;
        }
    }

    /**
     * Returns 0 or 1, matching the row index of the months table in toEpochSeconds.
     */
    public static int leapYearIndex(int year) {
        return isLeapYear(year) ? 1 : 0;
    }

    /**
     * Right-aligns the leading digit run of data within bytes. delta is the number of bytes after
     * that run; the run is moved by delta and delta '0' characters are written. The ASCII
     * arithmetic methods call this first because they walk data from index bytes - 1 toward 0.
     */
    public static void padLeftZeros(byte[] data, int bytes) {
        int digits = countDigits(data, bytes);
        if (bytes != digits) {
            int delta = bytes - digits;
            ByteArrays.moveRange(data, delta, 0, digits);
            ByteArrays.fillChar(data, '0', delta);
        }
    }
}
