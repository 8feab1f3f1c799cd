/*
 * Converts between bytes, text, numbers and hex strings, and computes a CRC-16 that it returns as
 * hex. The byte encoders pass one of the formatter singletons to joinToString, which gives two
 * lowercase digits per byte. The fixed-width encoders (flagsToHex, stringToHex, bytesToHexPadded
 * and intToHexPadded) then pad or cut to length*2 digits and upper-case the result. toHexString,
 * bytesToEvenHex, byteToHex and the Base64 helpers stay lowercase. crc16 chains intToBytes into
 * bytesToEvenHex, and addToHexValue reads through HexString.parseHexInt before calling
 * intToHexPadded.
 */
package app.hex;

import android.util.Base64;
import android.util.Log;

import app.log.Logger;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

import kotlin.ranges.RangesKt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nExtensions.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Extensions.kt\ncom/sdk/common/cashbox/ariapilot/util/ExtensionsKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,207:1\n1#2:208\n1549#3:209\n1620#3,3:210\n*S KotlinDebug\n*F\n+ 1 Extensions.kt\ncom/sdk/common/cashbox/ariapilot/util/ExtensionsKt\n*L\n75#1:209\n75#1:210,3\n*E\n")
public final class ExtensionsKt {
    /**
     * When bit value 2 of mask is set, secondary is replaced by its default, true, before
     * delegating to flagsToHex.
     */
    public static String flagsToHex$default(boolean primary, int length, boolean secondary, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            secondary = true;
        }
        return ExtensionsKt.flagsToHex(primary, length, secondary);
    }

    /**
     * Maps the two flags to one ASCII character and writes it as hex filling length bytes.
     * Example: primary true and secondary false give "Y", byte 0x59, "59"; with length 3, zeros
     * are appended to give "590000". Length 0 returns an empty string because both digits are cut.
     */
    @NotNull
    public static final String flagsToHex(boolean primary, int length, boolean secondary) throws IOException {
        String flag;
        if (primary && secondary) {
            flag = "1";
        } else if (primary && !secondary) {
            flag = "Y";
        } else if (!primary && secondary) {
            flag = "0";
        } else {
            flag = "N";
        }
        byte[] bytes = flag.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        String hexText = ArraysKt.joinToString(bytes, "", "", "", -1, "...", HexBytePadder.INSTANCE);
        // Pads on the right in whole bytes, so the digit count stays even.
        while (hexText.length() < length * 2) {
            hexText = hexText.concat("00");
        }
        if (hexText.length() > length * 2) {
            String result = StringsKt.substring(hexText, RangesKt.until(0, length * 2)).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
            return result;
        }
        String result = hexText.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
        return result;
    }

    /**
     * When bit value 2 of mask is set, padWithSpaces takes its default, true.
     */
    public static String stringToHex$default(String text, int length, boolean padWithSpaces, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            padWithSpaces = true;
        }
        return ExtensionsKt.stringToHex(text, length, padWithSpaces);
    }

    /**
     * Encodes the text as UTF-8 and writes two hex digits per byte. When padWithSpaces is set, it
     * pads with 0x20, the ASCII space, up to length bytes. Text longer than length bytes is cut to
     * the first length bytes, which can split a multi-byte character. Example: "AB" with length 4
     * gives "41422020"; with padWithSpaces false it stays "4142".
     */
    @NotNull
    public static final String stringToHex(@NotNull String text, int length, boolean padWithSpaces) throws IOException {
        Intrinsics.checkNotNullParameter(text, "<this>");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        String hexText = ArraysKt.joinToString(bytes, "", "", "", -1, "...", HexDigitPadder.INSTANCE);
        while (hexText.length() < length * 2 && padWithSpaces) {
            hexText = hexText.concat("20");
        }
        if (hexText.length() > length * 2) {
            String result = StringsKt.substring(hexText, RangesKt.until(0, length * 2)).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
            return result;
        }
        String result = hexText.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
        return result;
    }

    /**
     * The default for padWithZeros here is false, unlike the true defaults of the two methods
     * above.
     */
    public static String bytesToHexPadded$default(byte[] bytes, int length, boolean padWithZeros, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            padWithZeros = false;
        }
        return ExtensionsKt.bytesToHexPadded(bytes, length, padWithZeros);
    }

    /**
     * Uses the same pad-and-cut rule as stringToHex, but pads with 00 bytes and does no text
     * encoding. Example: {0x0A, 0xFF} with length 3 and padding gives "0AFF00"; with length 1 it
     * gives "0A".
     */
    @NotNull
    public static final String bytesToHexPadded(@NotNull byte[] bytes, int length, boolean padWithZeros) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        String hexText = ArraysKt.joinToString(bytes, "", "", "", -1, "...", HexZeroPadder.INSTANCE);
        while (hexText.length() < length * 2 && padWithZeros) {
            hexText = hexText.concat("00");
        }
        // The cut keeps the leftmost length*2 digits, so excess trailing bytes are dropped.
        if (hexText.length() > length * 2) {
            String result = StringsKt.substring(hexText, RangesKt.until(0, length * 2)).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
            return result;
        }
        String result = hexText.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
        return result;
    }

    /**
     * Writes two lowercase digits per byte, with no separator, padding or case change; an empty
     * array gives an empty string.
     */
    @NotNull
    public static final String toHexString(@NotNull byte[] bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", HexByteFormatter.INSTANCE);
    }

    /**
     * Encodes the text in code page 866, converts it to hex and appends a zero terminator byte.
     */
    @NotNull
    public static final String cp866ToHex(@NotNull String text) throws IOException {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Charset charset = Charset.forName("Cp866");
        Intrinsics.checkNotNullExpressionValue(charset, "forName(\"Cp866\")");
        byte[] bytes = text.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return toHexString(bytes).concat("00");
    }

    /**
     * Splits the text into two-character chunks, the last possibly shorter, and joins them with
     * slashes: "1234" becomes "12/34" and "123" becomes "12/3". Null in gives null out.
     */
    @Nullable
    public static final String toSlashSeparated(@Nullable String text) {
        if (text != null) {
            return CollectionsKt.joinToString(StringsKt.windowed(text, 2, 2, true), "/", "", "", -1, "...", null);
        }
        return null;
    }

    /**
     * Parses a "yyMMdd HHmmss" stamp and rewrites only its date as "yyyyMMdd". SimpleDateFormat's
     * century rule supplies the two missing year digits, and both formats use the default locale
     * and time zone. Text that does not match the pattern throws ParseException.
     */
    @NotNull
    public static final String toDateOnly(@Nullable String dateTime) throws ParseException {
        DateFormat parser = new SimpleDateFormat("yyMMdd HHmmss");
        String result = new SimpleDateFormat("yyyyMMdd").format(parser.parse(dateTime));
        Intrinsics.checkNotNullExpressionValue(result, "formatter.format(parser.parse(this))");
        return result;
    }

    /**
     * Parses the same way as toDateOnly but keeps only the time of day, as "HHmmss".
     */
    @NotNull
    public static final String toTimeOnly(@Nullable String dateTime) throws ParseException {
        DateFormat parser = new SimpleDateFormat("yyMMdd HHmmss");
        String result = new SimpleDateFormat("HHmmss").format(parser.parse(dateTime));
        Intrinsics.checkNotNullExpressionValue(result, "formatter.format(parser.parse(this))");
        return result;
    }

    /**
     * Writes the value in hex, left-padded with zeros to length bytes. Example: 255 with length 2
     * gives "ff", then "00ff", then "00FF". When the digits exceed length*2, the leftmost ones are
     * kept: 0x12345 with length 2 gives "1234".
     */
    @NotNull
    public static final String intToHexPadded(int value, int length) {
        CharsKt.checkRadix(16);
        String hexText = Integer.toString(value, 16);
        Intrinsics.checkNotNullExpressionValue(hexText, "toString(...)");
        while (hexText.length() < length * 2) {
            hexText = "0".concat(hexText);
        }
        if (hexText.length() > length * 2) {
            String result = StringsKt.substring(hexText, RangesKt.until(0, length * 2)).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
            return result;
        }
        String result = hexText.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(result, "toUpperCase(...)");
        return result;
    }

    /**
     * Returns the number of bytes in the hex text as hex, padded to an even number of digits.
     */
    @NotNull
    public static final String byteLengthHex(@NotNull String hexText) {
        Intrinsics.checkNotNullParameter(hexText, "<this>");
        // Integer division ignores an odd trailing digit. Example: 300 digits are 150 bytes,
        // giving "96"; 20 digits are 10 bytes, giving "a", which is returned as "0a".
        int byteCount = hexText.length() / 2;
        CharsKt.checkRadix(16);
        String result = Integer.toString(byteCount, 16);
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        if (result.length() % 2 == 0) {
            return result;
        }
        return "0".concat(result);
    }

    /**
     * Adds the delta to the value of the first eight hex digits and returns it as four bytes of hex.
     */
    @NotNull
    public static final String addToHexValue(@NotNull String hexText, int delta) {
        Intrinsics.checkNotNullParameter(hexText, "<this>");
        // Example: "0000000A" followed by more digits, with delta 1, reads 10 from the first eight
        // digits and returns "0000000B". Text shorter than eight digits makes substring throw.
        return intToHexPadded(new HexString(hexText).parseHexInt(new kotlin.ranges.IntRange(0, 7)) + delta, 4);
    }

    @NotNull
    public static final byte[] intToBytes(int value) {
        // ByteBuffer is big-endian by default, so 0x1D0F becomes {0x00, 0x00, 0x1D, 0x0F}.
        byte[] bytes = ByteBuffer.allocate(4).putInt(value).array();
        Intrinsics.checkNotNullExpressionValue(bytes, "allocate(Int.SIZE_BYTES).putInt(this).array()");
        return bytes;
    }

    @NotNull
    public static final String bytesToEvenHex(@NotNull byte[] bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        // Reverses the bytes so the lowest comes first, writes lowercase hex and strips leading
        // zero digits; one zero is restored below if the count is odd. Example: {00,00,1D,0F}
        // gives "0f1d0000", trimmed to "f1d0000", returned as "0f1d0000". All-zero input trims to
        // an empty string, which is returned as is.
        String hexText = StringsKt.trimStart(toHexString(ArraysKt.reversedArray(bytes)), '0');
        if (hexText.length() % 2 == 0) {
            return hexText;
        }
        return "0".concat(hexText);
    }

    /**
     * When bit value 2 of mask is set, seed defaults to 0xFFFF; crc16 ignores the seed either way.
     */
    public static String crc16$default(byte[] inputs, short seed, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            seed = (short) 65535;
        }
        return ExtensionsKt.crc16(inputs, seed);
    }

    /**
     * CRC-16 with polynomial 0x1021, always started from 0xFFFF; the seed argument is not used.
     */
    @NotNull
    public static final String crc16(@NotNull byte[] inputs, short seed) throws IOException {
        Intrinsics.checkNotNullParameter(inputs, "inputs");
        int crc = 65535;
        for (byte input : inputs) {
            // Masking turns the signed byte into 0..255, so the shifts below see only its eight
            // bits.
            int current = input & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                // carry is 1 when the register's top bit differs from the next input bit, taken
                // most significant bit first.
                int carry = crc >> 15 ^ current >> 7;
                // The shift and mask keep the register at 16 bits before the polynomial is applied
                // on a carry.
                crc = crc << 1 & 0xffff;
                if (carry > 0) {
                    crc = (crc ^ 0x1021) & 0xffff;
                }
                current = current << 1 & 0xff;
            }
        }
        // bytesToEvenHex renders the result low byte first. Example: empty input leaves 0xFFFF,
        // bytes {00,00,FF,FF}, returned as "ffff0000".
        return bytesToEvenHex(intToBytes(crc));
    }

    @NotNull
    public static final byte[] doubleToBytes(double value) {
        // Gives the eight IEEE 754 bytes of the double in big-endian order.
        byte[] bytes = ByteBuffer.allocate(8).putDouble(value).array();
        Intrinsics.checkNotNullExpressionValue(bytes, "allocate(Double.SIZE_BYT\u2026).putDouble(this).array()");
        return bytes;
    }

    @NotNull
    public static final String byteToHex(byte value) {
        // %02x prints a Byte as its unsigned value, so -1 gives "ff"; every byte yields exactly
        // two lowercase digits.
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
    }

    @NotNull
    public static final byte[] hexToBytes(@NotNull String hexText) {
        Intrinsics.checkNotNullParameter(hexText, "<this>");
        // Odd lengths are rejected here, so every chunk below has exactly two characters.
        if (hexText.length() % 2 != 0) {
            throw new IllegalStateException("Must have even length");
        }
        List<String> pairs = StringsKt.windowed(hexText, 2, 2, true);
        ArrayList<Byte> bytes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairs, 10));
        for (String pair : pairs) {
            CharsKt.checkRadix(16);
            // Parsing gives 0..255 and the cast wraps values above 127, so "ff" becomes -1. A pair
            // that is not hex throws NumberFormatException.
            bytes.add(Byte.valueOf((byte) Integer.parseInt(pair, 16)));
        }
        return CollectionsKt.toByteArray(bytes);
    }

    @NotNull
    public static final String hexToBase64(@NotNull String hexText) {
        Intrinsics.checkNotNullParameter(hexText, "<this>");
        try {
            // Flag 18 is NO_WRAP (2) plus NO_CLOSE (16), so the output is one line without line
            // breaks.
            String encoded = Base64.encodeToString(hexToBytes(hexText), 18);
            Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(it.decode\u2026_WRAP or Base64.NO_CLOSE)");
            return encoded;
        } catch (Exception exception) {
            Logger.getInstance().error("Base64", Log.getStackTraceString(exception));
            return "";
        }
    }

    @NotNull
    public static final String base64DecodeToHex(@NotNull String encoded) {
        Intrinsics.checkNotNullParameter(encoded, "<this>");
        try {
            // Flag 4 is CRLF, which only shapes encoded output; without URL_SAFE, the standard
            // alphabet is decoded.
            byte[] bytes = Base64.decode(encoded, 4);
            Intrinsics.checkNotNullExpressionValue(bytes, "decode(it, Base64.CRLF)");
            return toHexString(bytes);
        } catch (Exception exception) {
            Logger.getInstance().error("Base64", Log.getStackTraceString(exception));
            return "";
        }
    }

    public static final byte shiftLeftByte(byte value, int shift) {
        // Masking first and truncating after drops bits shifted past bit 7: 0x81 shifted by 1
        // gives 0x02.
        return (byte) ((value & 0xff) << shift);
    }

    public static final byte shiftRightUnsignedByte(byte value, int shift) {
        // Without the mask, a negative byte would shift in sign bits; here 0x80 shifted by 4 gives
        // 0x08 instead of 0xF8.
        return (byte) ((value & 0xff) >>> shift);
    }

    public static final short byteToShiftedShort(byte value) {
        // Puts the unsigned byte in the high half of a short: 0xAB gives 0xAB00.
        return ExtensionsKt.shiftLeftShort((short) ((short) value & 0xff), 8);
    }

    public static final short shiftLeftShort(short value, int shift) {
        // Bits shifted past bit 15 are dropped by the cast back to short.
        return (short) ((value & 0xffff) << shift);
    }

    public static final short shiftRightUnsignedShort(short value, int shift) {
        // Masking to 16 bits keeps the shift from bringing in the sign of a negative short.
        return (short) ((value & 0xffff) >>> shift);
    }

    public static final int byteToHighInt(byte value) {
        // Places the unsigned byte in the top eight bits: 0xAB gives 0xAB000000.
        return (value & 0xff) << 24;
    }

    @NotNull
    public static final byte[] transformBytes(@NotNull byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        // Returns the bytes in reverse order in a new array and leaves the input unchanged.
        return ArraysKt.reversedArray(bytes);
    }

    @NotNull
    public static final String transformedToHex(@NotNull byte[] bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        // Writes lowercase hex of the reversed bytes without the zero trimming of bytesToEvenHex:
        // {00,01} gives "0100".
        return toHexString(ArraysKt.reversedArray(bytes));
    }
}
