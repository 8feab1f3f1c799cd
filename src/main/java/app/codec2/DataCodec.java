/*
 * Converts between packed BCD digits, NUL-terminated ASCII digit strings and decimal amounts with
 * two fraction digits. readAmount chains BcdCodec.bcdToAscii, leading-zero stripping and
 * normalizeAmount. formatAmount, normalizeAmount and parseAmount all put a '.' before the last two
 * digits. The validators return 0 for valid and 1 for invalid. The bitmap helpers number bits from
 * 1, starting at the most significant bit of byte 0. Many methods catch exceptions and then stop
 * or return a fixed value instead of throwing.
 */
package app.codec2;

import app.codec5.ByteArrays;
import app.codec5.StringUtil;

public class DataCodec {

    /**
     * Leading '0' bytes are skipped but at least three digits are kept. A '-' is prepended when
     * sign is '1' (49), a '.' goes before the last two digits, and a NUL ends the result. Example:
     * "000012345" with length 9 stops at index 4 and gives "123.45"; "000000" gives "0.00". An
     * index error leaves target partly written.
     */
    public static void formatCurrencyOutput(byte[] target, byte[] digits, int sign, int length) {
        try {
            int start = 0;
            for (; start < length - 3; start++) {
                if (digits[start] != 48) break;
            }
            int offset = 0;
            if (sign == 49) {
                target[0] = 45;
                offset = 1;
            }
            int count = length - 2 - start;
            ByteArrays.copyBytesSlice(target, offset, digits, start, count);
            target[offset + count] = 46;
            target[offset + count + 1] = digits[length - 2];
            target[offset + count + 2] = digits[length - 1];
            target[offset + count + 3] = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Copying stops at the terminator or after maxLength bytes; the terminator is not copied and
     * no NUL is added. Because the loop is do-while, index 0 is handled even when maxLength is
     * zero or less.
     */
    public static void copyUntil(byte[] source, byte[] target, int terminator, int maxLength) {
        int index = 0;
        try {
            do {
                if (source[index] == terminator) return;
                target[index] = source[index];
                index += 1;
            } while (index < maxLength);
        } catch (Exception e) {
        }
    }

    public static int copyField(byte[] source, byte[] target, int length) {
        return 0;
    }

    public static int displayCurrencyAmount(int amount) {
        return 0;
    }

    public static void printAmount(byte[] target, int amount, int negative) {
        try {
            // amount / 100 gives the whole part and the subtraction gives the remainder, so 12345
            // splits into 123 and 45.
            String text = String.format("RMB:%d.%02d", amount / 100, amount - (amount / 100) * 100) + "0";
            if (negative != 0) {
                text = "-" + text;
            }
            byte[] bytes = text.getBytes();
            ByteArrays.setBytesFully(target, bytes);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Shifting the byte left by the bit's position moves that bit to 0x80, so the result is 128
     * when the bit is set and 0 when it is clear. Bit 1 is 0x80 of byte 0, and bit 10 is 0x40 of
     * byte 1; setBit and clearBit use the same mask.
     */
    public static int testBit(byte[] bitmap, int bit) {
        try {
            int shifted = bitmap[(bit - 1) / 8] << ((bit - 1) % 8);
            return shifted & (128);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setBit(int bit, byte[] bitmap) {
        try {
            int mask = 128 >> ((bit - 1) % 8);
            int value = mask | bitmap[(bit - 1) / 8];
            bitmap[(bit - 1) / 8] = (byte) value;
        } catch (Exception e) {
        }
    }

    public static void skip(byte[] source, int length, byte[] target) {
    }

    /**
     * The date must be 8 ASCII digits in YYYYMMDD order. A non-digit, or an array shorter than
     * eight bytes, returns 1 inside the loop.
     */
    public static int isValidDate(byte[] date) {
        int index = 0;
        while (true) {
            try {
                if (index >= 8) {
                    break;
                } else if (date[index] < 48 || date[index] > 57) {
                    return 1;
                } else {
                    index = index + 1;
                }
            } catch (Exception e) {
                return 1;
            }
        }
        String text = new String(date, 0, 8);
        int year = Integer.valueOf(text.substring(0, 4));
        int month = Integer.valueOf(text.substring(4, 6));
        int day = Integer.valueOf(text.substring(6, 8));
        if (month > 12 || month <= 0 || day > 31 || day <= 0) {
            return 1;
        } else if ((month == 4 || month == 6 || month == 9 || month == 11) && day == 31) {
            return 1;
        } else if (month != 2) {
            return 0;
        } else {
            // Under this rule 2000 and 2024 are leap years and 1900 is not, so 20240229 passes and
            // 19000229 fails. Day 30 in a leap year is rejected below.
            int leapYear = ((year % 400) == 0 || ((year % 4) == 0) && (year % 100 != 0)) ? 1 : 0;
            if (leapYear == 1 || day <= 28) {
                return (leapYear == 1 && day > 29) ? 1 : 0;
            }
            return 1;
        }
    }

    public static int isValidMonth(byte[] data) {
        try {
            // Non-numeric first characters, or an array shorter than two bytes, end in the catch
            // and return 1.
            int month = Integer.valueOf(new String(data).substring(0, 2));
            return (month > 12 || month <= 0) ? 1 : 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int isValidMonthField(byte[] data) {
        int index = 0;
        while (true) {
            try {
                if (index >= 4) {
                    break;
                } else if (data[index] < 48 || data[index] > 57) {
                    return 1;
                } else {
                    index = index + 1;
                }
            } catch (Exception e) {
                return 1;
            }
        }
        // The first four bytes must be digits, and the month comes from bytes 2 and 3: "2513"
        // fails and "2512" passes.
        int month = Integer.valueOf(new String(data, 2, 2));
        return (month > 12 || month <= 0) ? 1 : 0;
    }

    public static int readAmount(byte[] packed, byte[] target) {
        try {
            // 金额字段解码
            byte[] digits = new byte[16];
            ByteArrays.fillByte(digits, (byte) 0, digits.length);
            BcdCodec.bcdToAscii(digits, packed, 12);
            // The NUL after the twelve decoded digits lets strlen-based helpers find the end.
            digits[12] = 0;
            for (int index = 0; index < 12; index++) {
                if (digits[index] != '0') {
                    // For "000000012345", target gets "123.45" and 6 is returned. Only an all-zero
                    // field reaches the "0.00" fallback.
                    byte[] significant = ByteArrays.subBytes(digits, index);
                    int length = normalizeAmount(significant);
                    ByteArrays.setBytes(target, significant);
                    return length;
                }
            }
            ByteArrays.setString(target, "0.00");
            return 4;
        } catch (Exception e) {
            return 0;
        }
    }

    public static byte nibbleToAscii(byte b) {
        // Nibble values 10 to 15 map to ':' through '?', not to hex letters.
        return (byte) ((b & 0x0F) + (byte) '0');
    }

    /**
     * Each byte gives two digits, high nibble first. An odd digitCount takes the high nibble of
     * one more byte, so {0x12, 0x34} with 3 gives "123". No terminator is written.
     */
    public static void toAsciiDigits(byte[] target, byte[] packed, int digitCount) {
        int targetIndex = 0;
        int packedIndex = 0;
        while (packedIndex < digitCount / 2) {
            target[targetIndex] = (byte) ((packed[packedIndex] & 240) >> 4);
            target[targetIndex] = DataCodec.nibbleToAscii(target[targetIndex]);
            targetIndex++;
            target[targetIndex] = (byte) (packed[packedIndex] & 15);
            target[targetIndex] = DataCodec.nibbleToAscii(target[targetIndex]);
            packedIndex++;
            targetIndex++;
        }
        if (digitCount % 2 != 0) {
            target[targetIndex] = (byte) ((packed[packedIndex] & 240) >> 4);
            target[targetIndex] = DataCodec.nibbleToAscii(target[targetIndex]);
        }
    }

    /**
     * "12345" gives "123.45". "5" is laid over "0.00" at offset 3 to give "0.05", and "45" gives
     * "0.45". An empty input writes "0.00" but returns -1.
     */
    public static int formatAmount(byte[] target, byte[] digits, int reserved) {
        try {
            byte[] buffer = new byte[30];
            int length = ByteArrays.strlen(digits);
            if (length > 2) {
                ByteArrays.setBytesPrefix(buffer, digits, length - 2);
                buffer[length - 2] = '.';
                ByteArrays.copyBytesSlice(buffer, length - 1, digits, length - 2, 2);
            } else if (length <= 0) {
                ByteArrays.setString(target, "0.00");
                return -1;
            } else {
                ByteArrays.setString(buffer, "0.00");
                ByteArrays.copyBytesSlice(buffer, (4 - length), digits, 0, length);
            }
            ByteArrays.setBytes(target, buffer);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseAmount(byte[] target, byte[] source) {
        try {
            String text = new String(source);
            // trim also removes trailing NUL bytes, since it strips every char up to U+0020, so a
            // zero-padded buffer still parses.
            long value = Long.parseLong(text.trim(), 10);
            String amount = String.valueOf(value);
            // Padding keeps a digit before the point: 7 becomes "007" and then "0.07".
            if (amount.length() <= 2) {
                amount = StringUtil.padLeft(amount, '0', 3);
            }
            amount = amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2);
            byte[] bytes = amount.getBytes();
            // The text is appended after target's existing NUL-terminated content.
            int length = ByteArrays.strlen(target);
            ByteArrays.copyBytesSlice(target, length, bytes, 0, bytes.length);
            return 0;
        } catch (Exception e) {
            LogUtil.logException(e);
            return -1;
        }
    }

    public static int verifyAndDecode(byte[] data, String text, int first, int second, int third, byte[] output) {
        return 0;
    }

    public static void writeText(String text, int mode) {
    }

    public static void initBitmap(byte[] bitmap, int length) {
    }

    public static int returnAfterPrepare(int value) {
        return -2;
    }

    public static int delegateFill(byte[] target, int value, int length) {
        return BcdCodec.formatLongToPacked(target, value, length);
    }

    public static int noop() {
        return 0;
    }

    public static int checkBuffer(byte[] data) {
        return 1;
    }

    public static void clearBit(int bit, byte[] bitmap) {
        try {
            int mask = 128 >> ((bit - 1) % 8);
            int value = ~mask;
            value = value & bitmap[(bit - 1) / 8];
            bitmap[(bit - 1) / 8] = (byte) value;
        } catch (Exception e) {
        }
    }

    public static void setOption(int option) {
    }

    public static void formatDateColumns(String text, byte[] target, int length) {
    }

    /**
     * Any character outside 0-9, A-F and a-f returns 0, the same value as '0'.
     */
    public static int hexDigitValue(int ch) {
        if (ch >= (int) '0' && ch <= (int) '9') {
            return ch - (int) '0';
        } else if (ch >= 65 && ch <= 70) {
            return ch - 55;
        } else if (ch >= (int) 'a' && ch <= (int) 'f') {
            return ch - (int) 'a' + 10;
        }
        return 0;
    }

    public static void encodeBcd(byte[] target, int value) {
        // Only the two lowest decimal digits are kept, with the tens in the high nibble: 1234
        // packs to 0x34.
        int tens = (value % 100) / 10 << 4;
        target[0] = (byte) (tens + value % 10);
    }

    /**
     * Rewrites the digit string in place and returns its new length: "5" gives "0.05" and "12345"
     * gives "123.45" with 6. amount needs room for length + 2 bytes. Because buffer holds 16
     * bytes, inputs over 14 digits throw and return 0 before amount is changed.
     */
    public static int normalizeAmount(byte[] amount) {
        try {
            byte[] buffer = new byte[16];
            ByteArrays.fillByte(buffer, (byte) 0, buffer.length);
            ByteArrays.setStringPrefix(buffer, "0.00", 4);
            buffer[4] = 0;
            int length = ByteArrays.strlen(amount);
            if (length == 0) {
                ByteArrays.setBytesPrefix(amount, buffer, 4);
                amount[4] = 0;
                return 4;
            }
            else if (length == 1) {
                buffer[3] = amount[0];
                System.arraycopy(buffer, 0, amount, 0, 4);
                amount[4] = 0;
                return 4;
            }
            else if (length == 2) {
                buffer[2] = amount[0];
                buffer[3] = amount[1];
                System.arraycopy(buffer, 0, amount, 0, 4);
                amount[4] = 0;
                return 4;
            }
            else {
                ByteArrays.setBytesPrefix(buffer, amount, length - 2);
                buffer[length - 2] = '.';
                ByteArrays.copyBytesSlice(buffer, (length - 1), amount, length - 2, 2);
                buffer[length + 1] = 0;
                ByteArrays.setBytesPrefix(amount, buffer, length + 1);
                amount[length + 1] = 0;
                return (length + 1);
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
