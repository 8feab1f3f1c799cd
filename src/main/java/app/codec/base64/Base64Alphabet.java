package app.codec.base64;

import java.util.Arrays;

import text.MessageFormatter;

/**
 * Base64 alphabet: the 64 encoding characters, the matching decode table,
 * padding settings and maximum line length.
 * Fields are final, but the tables are plain arrays and could still be
 * written to, so callers should treat them as read-only.
 */
public final class Base64Alphabet {
    /**
     * Character with code 0.
     */
    public final static char NULL_CHAR = (char) 0;

    /**
     * Value used for invalid characters (neither part of the alphabet,
     * nor white space)
     */
    public final static int INVALID_INDEX = -1;

    /**
     * Value used for padding character
     */
    public final static int PAD_INDEX = -2;

    /**
     * Name given to this alphabet, for error reporting and identification
     */
    public final String name;

    /**
     * Character used for padding
     */
    public final char paddingChar;

    public final boolean usesPadding;

    public final int lineLength;

    /**
     * Indexed by character code 0-127. Each entry is a 6-bit index, INVALID_INDEX or PAD_INDEX.
     */
    public final int[] decodeTable = new int[128];

    public final char[] encodeChars = new char[64];

    /**
     * The same characters as encodeChars, narrowed to bytes, so only the low 8 bits of each char
     * are kept.
     */
    public final byte[] encodeBytes = new byte[64];

    /**
     * encodeChars must be exactly 64 characters. Each of them, and the padding character when
     * used, must be below 128, because they index the 128-entry decodeTable.
     */
    public Base64Alphabet(String name, String encodeChars, boolean usesPadding,
                          char paddingChar, int maxLineLength) {
        this.name = name;
        this.usesPadding = usesPadding;
        this.paddingChar = paddingChar;
        this.lineLength = maxLineLength;
        int len = encodeChars.length();
        if (len != 64) {
            throw new IllegalArgumentException(MessageFormatter.format(
                    "Base64Alphabet length must be exactly 64 (was ",
                    len, ")"));
        }
        encodeChars.getChars(0, len, this.encodeChars, 0);
        // The table is filled before the loop so that every character outside the alphabet decodes
        // as INVALID_INDEX. If a character appears twice, it keeps the later index.
        Arrays.fill(decodeTable, INVALID_INDEX);
        for (int i = 0; i < len; ++i) {
            char c = this.encodeChars[i];
            this.encodeBytes[i] = (byte) c;
            decodeTable[c] = i;
        }
        // Plus add padding char as well if applicable:
        if (usesPadding) {
            // This is set after the loop, so a padding character that is also in the alphabet
            // decodes as padding.
            decodeTable[paddingChar] = PAD_INDEX;
        }
    }

    /**
     * Decoding table used to convert character encoded in base64
     * into corresponding 6-bit index (0 - 63)
     *
     * @return 6-bit index (0 - 63) for given ascii character (if part of alphabet),
     * INVALID_INDEX if not part of alphabet, or PAD_INDEX if padding character.
     */
    public int decodeByte(byte b) {
        return (b >= 0) ? decodeTable[b & 0xFF] : INVALID_INDEX;
    }

    public int decodeChar(char ch) {
        // Characters above 0x7F get INVALID_INDEX without indexing the table.
        return (ch <= 0x7F) ? decodeTable[ch] : INVALID_INDEX;
    }

    public byte encodeByteAt(int offset) {
        return encodeBytes[offset];
    }

    public char encodeCharAt(int offset) {
        return encodeChars[offset];
    }

    /*
     * Encoding methods:
     */

    public int encodeTripletBytes(int triplet, byte[] target, int outputPtr) {
        // The triplet holds three input bytes in its low 24 bits and is split into four 6-bit
        // indexes, high bits first. For example, 0x4D616E gives 19, 22, 5, 46, which the standard
        // alphabet writes as "TWFu". Returns the position after the four outputs.
        target[outputPtr] = encodeBytes[(triplet >> 18) & 0x3F];
        target[outputPtr + 1] = encodeBytes[(triplet >> 12) & 0x3F];
        target[outputPtr + 2] = encodeBytes[(triplet >> 6) & 0x3F];
        target[outputPtr + 3] = encodeBytes[triplet & 0x3F];
        return outputPtr + 4;
    }

    public int encodeTripletChars(int triplet, char[] target, int outputPtr) {
        target[outputPtr] = encodeChars[(triplet >> 18) & 0x3F];
        target[outputPtr + 1] = encodeChars[(triplet >> 12) & 0x3F];
        target[outputPtr + 2] = encodeChars[(triplet >> 6) & 0x3F];
        target[outputPtr + 3] = encodeChars[triplet & 0x3F];
        return outputPtr + 4;
    }

    /**
     * outputBytes is the number of leftover input bytes, held in the high bits of triplet; any
     * value other than 2 is handled as 1. With padding, 4 bytes are always written (1 byte gives
     * "xx==", 2 give "xxx="). Without padding, 2 or 3 bytes are written.
     */
    public int encodeLastBytes(int triplet, int outputBytes, byte[] target, int outputPtr) {
        target[outputPtr++] = encodeBytes[(triplet >> 18) & 0x3F];
        target[outputPtr++] = encodeBytes[(triplet >> 12) & 0x3F];
        if (usesPadding) {
            byte pb = (byte) paddingChar;
            target[outputPtr++] = (outputBytes == 2) ?
                    encodeBytes[(triplet >> 6) & 0x3F] : pb;
            target[outputPtr++] = pb;
        } else {
            if (outputBytes == 2) {
                target[outputPtr++] = encodeBytes[(triplet >> 6) & 0x3F];
            }
        }
        return outputPtr;
    }

    /**
     * Char version of encodeLastBytes, with the same output counts.
     */
    public int encodeLastChars(int triplet, int outputBytes, char[] buffer, int bufferPtr) {
        buffer[bufferPtr++] = encodeChars[(triplet >> 18) & 0x3F];
        buffer[bufferPtr++] = encodeChars[(triplet >> 12) & 0x3F];
        if (usesPadding) {
            buffer[bufferPtr++] = (outputBytes == 2) ?
                    encodeChars[(triplet >> 6) & 0x3F] : paddingChar;
            buffer[bufferPtr++] = paddingChar;
        } else {
            if (outputBytes == 2) {
                buffer[bufferPtr++] = encodeChars[(triplet >> 6) & 0x3F];
            }
        }
        return bufferPtr;
    }

    /*
     * Accessors
     */

    /**
     * @return Maximum line length (in characters) to output
     */
    public int getLineLength() {
        return lineLength;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the low 8 bits of paddingChar are kept.
     */
    public byte getPaddingByte() {
        return (byte) paddingChar;
    }

    public char getPaddingChar() {
        return paddingChar;
    }

    public boolean isPaddingUsed() {
        return usesPadding;
    }

    public boolean isPaddingChar(char c) {
        return c == paddingChar;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Creates a copy of the given alphabet with another name and line length,
     * keeping its padding settings.
     */
    public Base64Alphabet(Base64Alphabet base,
                          String name, int maxLineLength) {
        this(base, name, base.usesPadding, base.paddingChar, maxLineLength);
    }

    /**
     * decodeTable is copied as it is, so the padding settings given here do not change which
     * character decodes as PAD_INDEX.
     */
    public Base64Alphabet(Base64Alphabet base,
                          String name, boolean usesPadding, char paddingChar,
                          int maxLineLength) {
        this.name = name;
        // The tables are copied, so later writes to the base's arrays do not reach this alphabet.
        System.arraycopy(base.encodeBytes, 0, this.encodeBytes, 0, base.encodeBytes.length);
        System.arraycopy(base.encodeChars, 0, this.encodeChars, 0, base.encodeChars.length);
        System.arraycopy(base.decodeTable, 0, decodeTable, 0, base.decodeTable.length);
        this.usesPadding = usesPadding;
        this.paddingChar = paddingChar;
        this.lineLength = maxLineLength;
    }
}
