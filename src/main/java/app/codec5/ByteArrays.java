/*
 * Static helpers for fixed-size, zero-terminated byte buffers in the style of C strings: lengths
 * stop at the first zero byte, copies write into caller-supplied arrays, and comparisons come in
 * signed and unsigned forms. Strings become bytes through ByteUtils.encodeDefault,
 * String.getBytes, or ByteUtils.hexToBytes where hex text is expected. FixedBlock arrays are
 * packed into one byte array and unpacked back; instantiateBlocks fills a fresh array's slots
 * first so that unpackBlocks can read each slot's runtime class. readToken keeps its position
 * between calls in the static remainder field. Most copy helpers return without doing anything
 * when dest or source is null.
 */
package app.codec5;

import block.FixedBlock;

public class ByteArrays {

    /**
     * Unread tail of the input last given to readToken. Because it is static, there is one
     * position for all callers, and passing a non-null input replaces it.
     */
    public static byte[] remainder = null;

    // Strings containing this marker are decoded as hex once the marker is removed.
    public static String separator = "/x";

    /**
     * Encodes found with ByteUtils.encodeDefault and then compares as compareBytes does, so both
     * sides are read only up to their zero-terminated lengths.
     */
    public static int compareWithString(byte[] varBytes, String found) {
        return compareBytes(varBytes, ByteUtils.encodeDefault(found));
    }

    /**
     * Lexicographic comparison returning -1, 0 or 1, run over the larger of the two
     * zero-terminated lengths.
     */
    public static int compareBytes(byte[] vec1, byte[] vec2) {
        // A null array sorts before any non-null array, even an empty one, and two nulls are
        // equal.
        if (vec1 == null && vec2 == null) {
            return 0;
        } else if (vec1 == null && vec2 != null) {
            return -1;
        } else if (vec1 != null && vec2 == null) {
            return 1;
        }

        // At the shorter side's terminator, its zero byte is compared as a signed value against
        // the other array's byte at that index.
        int len1 = strlen(vec1);
        int len2 = strlen(vec2);
        int len = len1 > len2 ? len1 : len2;

        for (int i = 0; i < len; i++) {
            try {
                // Bytes compare as signed values, so 0x80 (-128) ranks below 0x7F; compareUnsigned
                // orders that pair the other way.
                if (vec1[i] > vec2[i]) {
                    return 1;
                } else if (vec1[i] < vec2[i]) {
                    return -1;
                }
            } catch (Exception e) {
                if (len1 > len2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }

        return 0;
    }

    /**
     * Copies len bytes, starting at sourcePos of source's byte form, into dest at destPos. If
     * source contains separator, every separator is removed and the remaining text is hex-decoded,
     * so the positions index decoded bytes. Otherwise String.getBytes uses the platform default
     * charset.
     */
    public static void copyStringAt(byte[] dest, int destPos, String source, int sourcePos, int len) {

        if (dest == null || source == null) {
            return;
        }

        if (source.indexOf(separator) >= 0) {
            byte[] byteSource = ByteUtils.hexToBytes(StringUtil.replaceAll(source, separator, ""));
            System.arraycopy(byteSource, sourcePos, dest, destPos, len);
        } else {
            System.arraycopy(source.getBytes(), sourcePos, dest, destPos, len);
        }
    }

    /**
     * Plain System.arraycopy with a null guard; positions out of range still throw
     * IndexOutOfBoundsException.
     */
    public static void copyBytesAt(byte[] dest, int destPos, byte[] source, int sourcePos, int len) {

        if (dest == null || source == null) {
            return;
        }

        System.arraycopy(source, sourcePos, dest, destPos, len);
    }

    /**
     * Writes the whole encoding of source at dest[0] and adds no terminating zero. Bytes after it
     * keep their old values, and dest must be at least as long as the encoding.
     */
    public static void setString(byte[] dest, String source) {

        if (dest == null || source == null) {
            return;
        }

        byte[] byteSource = ByteUtils.encodeDefault(source);
        System.arraycopy(byteSource, 0, dest, 0, byteSource.length);
    }

    /**
     * Copies exactly destLen bytes, so source's encoding must have at least destLen bytes; a
     * shorter encoding throws instead of being padded.
     */
    public static void setStringN(byte[] dest, String source, int destLen) {

        if (dest == null || source == null) {
            return;
        }

        byte[] byteSource = ByteUtils.encodeDefault(source);
        System.arraycopy(byteSource, 0, dest, 0, destLen);
    }

    /**
     * Copies only the bytes before source's first zero. For example, {1,2,0,9} writes 1 and 2 and
     * leaves dest[2] onward untouched.
     */
    public static void setBytes(byte[] dest, byte[] source) {

        if (dest == null || source == null) {
            return;
        }

        System.arraycopy(source, 0, dest, 0, strlen(source));
    }

    /**
     * Copies exactly destLen bytes, whatever zero bytes source contains.
     */
    public static void setBytesN(byte[] dest, byte[] source, int destLen) {

        if (dest == null || source == null) {
            return;
        }

        System.arraycopy(source, 0, dest, 0, destLen);
    }

    /**
     * Returns the index of the first zero byte, or the full length when there is none; for
     * example, {65,66,0,67} gives 2.
     */
    public static int strlen(byte[] val) {


        // isEmpty makes null, zero-length and all-zero arrays return 0.
        if (isEmpty(val)) {
            return 0;
        }

        for (int i = 0; i < val.length; i++) {
            if (val[i] == 0) {
                return i;
            }
        }

        return val.length;
    }

    /**
     * Works like strlen on the tail from start, which is copied first; for example, {1,0,2,3} from
     * index 2 gives 2.
     */
    public static int strlenAt(byte[] val, int start) {

        if (val == null) {
            return 0;
        }

        byte[] newVal = subBytes(val, start);

        if (isEmpty(newVal)) {
            return 0;
        }

        for (int i = 0; i < newVal.length; i++) {
            if (newVal[i] == 0) {
                return i;
            }
        }

        return newVal.length;
    }

    /**
     * Fills exactly length bytes of dest with source bytes up to source's first zero and zeros
     * after that. For example, source {1,2,0,3} with length 4 gives {1,2,0,0}. Returns null when
     * length exceeds dest.length.
     */
    public static byte[] copyUntilZero(byte[] dest, byte[] source, int length) {
        if (dest == null || source == null) {
            return null;
        }

        if (length > dest.length) {
            return null;
        }

        // Once set, source is no longer read, so source may be shorter than length if a zero
        // appears within it.
        boolean fin = false;

        for (int i = 0; i < length; i++) {
            if (!fin && source[i] != 0) {
                dest[i] = source[i];
            } else {
                dest[i] = 0;
                fin = true;
            }
        }

        return dest;
    }

    // Returns the bytes up to the next delimiter in token; a null input continues on what the previous call left.
    public static byte[] readToken(byte[] cadena, String token) {

        // A non-null argument starts a new input and discards any unread remainder.
        if (cadena != null) {
            remainder = cadena;
        }

        if (cadena == null && remainder == null) {
            return null;
        }

        int cont = 0;
        byte[] buf = null;

        // Looks for the first byte that equals any char of token; byte and char are compared
        // numerically.
        for (int i = 0; i < remainder.length; i++) {
            for (int j = 0; j < token.length(); j++) {
                if (remainder[i] == token.charAt(j)) {
                    // A delimiter at index 0 gives cont 1, which cuts off a one-byte buf holding
                    // just that delimiter. Otherwise buf is everything before the delimiter, and
                    // the delimiter stays at the front of remainder.
                    if (i == 0) {
                        cont = 1;
                    } else {
                        cont = i;
                    }

                    buf = copyRange(remainder, 0, cont);
                    remainder = subBytes(remainder, cont);

                    // A buf that starts with a delimiter only happens in the index-0 case, and it
                    // is discarded. cont returns to 0, and i-- makes the outer loop look again at
                    // index 0 of the shortened remainder, so runs of leading delimiters are
                    // skipped. For "ab,cd" with ",": the first call returns "ab" and leaves ",cd";
                    // the next call skips "," and returns "cd"; a third call returns null.
                    for (j = 0; j < token.length(); j++) {
                        if (buf[0] == token.charAt(j)) {
                            i--;
                            cont = 0;
                            break;
                        }
                    }
                    // Stops the delimiter search after the first match, so at most one cut is made
                    // per position.
                    break;
                }
            }

            if (cont != 0) {
                break;
            }
        }

        // No delimiter found: the rest is returned (null when nothing is left) and remainder
        // cleared, so the next null call returns null.
        if (cont == 0) {
            byte[] buf_rest = remainder;
            remainder = null;

            return buf_rest.length == 0 ? null : buf_rest;
        }

        return buf;
    }

    /**
     * Concatenates the toBytes() output of every block into one array; a null set gives null.
     */
    public static byte[] packBlocks(FixedBlock[] blockSet) {
        if (blockSet == null) {
            return null;
        }

        // The total size assumes every block has blockSet[0]'s size; for example, three 8-byte
        // blocks give 24 bytes at offsets 0, 8 and 16.
        byte[] fields = new byte[blockSet[0].size() * blockSet.length];
        int blockPos = 0;

        for (int i = 0; i < blockSet.length; i++) {
            FixedBlock tmp = blockSet[i];
            byte[] tmpFields = tmp.toBytes();

            // The offset then advances by size(), so toBytes must return no more than size()
            // bytes, or it overlaps the next block.
            System.arraycopy(tmpFields, 0, fields, blockPos, tmpFields.length);
            blockPos += tmp.size();
        }

        return fields;
    }

    /**
     * Returns a copy of in from start to its end; a start equal to in.length gives an empty array.
     */
    public static byte[] subBytes(byte[] in, int start) {
        if (in == null) {
            return null;
        }

        return copyRange(in, start, in.length - start);
    }

    /**
     * Returns a new array holding len bytes from start; start+len must not exceed in.length.
     */
    public static byte[] copyRange(byte[] in, int start, int len) {
        if (in == null) {
            return null;
        }

        byte[] buf = new byte[len];

        for (int i = start; i < start + len; i++) {
            buf[i - start] = in[i];
        }

        return buf;
    }

    /**
     * Decodes the tail from start through toStringRange.
     */
    public static String toStringFrom(byte[] in, int start) {
        return toStringRange(in, start, in.length - start);
    }

    /**
     * Copies len bytes from start and decodes them with the platform default charset; zero bytes
     * are kept as characters.
     */
    public static String toStringRange(byte[] in, int start, int len) {
        if (in == null) {
            return null;
        }

        byte[] buf = new byte[len];

        for (int i = start; i < start + len; i++) {
            buf[i - start] = in[i];
        }

        return new String(buf);
    }

    /**
     * Rebuilds the slots of blockSet from consecutive slices of field. Returns 0 on success, and 1
     * if an argument is null or a block class cannot be built through its no-argument constructor.
     * Each slot must already hold an object, whose runtime class sets the type created, so a fresh
     * array goes through instantiateBlocks first.
     */
    public static int unpackBlocks(byte[] field, FixedBlock[] blockSet) {

        if (field == null || blockSet == null) {
            return 1;
        }

        // The element count uses the first block's size and drops the leftover bytes; for example,
        // 20 bytes with 8-byte blocks unpack 2 blocks and skip the last 4.
        int elementos = field.length / blockSet[0].size();
        int numInit = 0;

        for (int i = 0; i < elementos; i++) {
            Class blockClass = blockSet[i].getClass();
            FixedBlock unpackedBlock = null;
            byte[] packedBlock = null;

            try {
                unpackedBlock = (FixedBlock) blockClass.newInstance();
            } catch (Exception e) {
                return 1;
            }

            // Each new instance reads its own size() bytes from offset numInit, replaces its slot,
            // and advances the offset.
            packedBlock = new byte[unpackedBlock.size()];

            System.arraycopy(field, numInit, packedBlock, 0, unpackedBlock.size());
            unpackedBlock.fromBytes(packedBlock);

            blockSet[i] = unpackedBlock;
            numInit += unpackedBlock.size();
        }

        return 0;
    }

    /**
     * Returns the signed maximum as an int; for example, {0x7F, (byte)0x80} gives 127 because 0x80
     * is -128. serie needs at least one element.
     */
    public static int maxByte(byte[] serie) {
        int temp = serie[0];

        for (int i = 1; i < serie.length; i++) {
            if (serie[i] > temp) {
                temp = serie[i];
            }
        }

        return temp;
    }

    /**
     * Fills every slot with a new instance of the array's component type, looked up by name and
     * built through its no-argument constructor. Returns 0, or 1 at the first failure, when
     * earlier slots are already replaced.
     */
    public static int instantiateBlocks(FixedBlock[] blockSet) {
        if (blockSet == null) {
            return 1;
        }

        for (int i = 0; i < blockSet.length; i++) {
            try {
                Class blockClass = Class.forName(blockSet.getClass().getComponentType().getName());
                FixedBlock fb = (FixedBlock) blockClass.newInstance();

                blockSet[i] = fb;
            } catch (Exception e) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * True for null, for a zero-length array, and for an array of only zero bytes.
     */
    public static boolean isEmpty(byte[] in) {
        if (in == null) {
            return true;
        }

        int cont = 0;

        for (int i = 0; i < in.length; i++) {
            if (in[i] == 0) {
                cont++;
            }
        }

        if (cont == in.length) {
            return true;
        }

        return false;
    }

    /**
     * True only for the ASCII codes of '0' to '9'.
     */
    public static boolean isDigit(byte val) {
        if ((val >= 0x30) && (val <= 0x39)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares len_clv bytes of b1 from pos1 with b2 from pos2 as unsigned values. Both tails are
     * copied first, and each must hold at least len_clv bytes.
     */
    public static int compareFrom(byte[] b1, int pos1, byte[] b2, int pos2, int len_clv) {
        byte[] c1 = null;
        byte[] c2 = null;

        c1 = subBytes(b1, pos1);
        c2 = subBytes(b2, pos2);

        return compareUnsigned(c1, c2, len_clv);
    }

    /**
     * Lexicographic over the first len_clv bytes, each masked with 0xFF. For example, 0x80 against
     * 0x7F gives 1 (128 > 127), where compareBytes gives -1.
     */
    public static int compareUnsigned(byte[] b1, byte[] b2, int len_clv) {
        if (b1 == null && b2 == null) {
            return 0;
        }

        for (int i = 0; i < len_clv; i++) {

            byte bit1 = b1[i];
            byte bit2 = b2[i];

            if ((bit1 & 0xFF) > (bit2 & 0xFF)) {
                return 1;
            }

            if ((bit1 & 0xFF) < (bit2 & 0xFF)) {
                return -1;
            }

        }

        return 0;
    }

    /**
     * The same unsigned comparison, with the right side taken from deseo decoded by
     * ByteUtils.hexToBytes; the decoded bytes must number at least len_clv.
     */
    public static int compareUnsignedWithString(byte[] buf, String deseo, int len_clv) {

        byte bit1 = 0, bit2 = 0;

        if (buf == null && deseo == null)
            return 0;

        byte[] miMisterio = ByteUtils.hexToBytes(deseo);

        for (int i = 0; i < len_clv; i++) {

            bit1 = buf[i];
            bit2 = miMisterio[i];

            if ((bit1 & 0xFF) > (bit2 & 0xFF)) {
                return 1;
            }

            if ((bit1 & 0xFF) < (bit2 & 0xFF)) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Behaves like copyStringAt: text containing separator is stripped and hex-decoded, and other
     * text uses the default charset.
     */
    public static void copyStringSlice(byte[] dest, int destPos, String source, int sourcePos, int len) {

        if (dest == null || source == null) {
            return;
        }

        if (source.indexOf(separator) >= 0) {
            byte[] byteSource = ByteUtils.hexToBytes(StringUtil.replaceAll(source, separator, ""));
            System.arraycopy(byteSource, sourcePos, dest, destPos, len);
        } else {
            System.arraycopy(source.getBytes(), sourcePos, dest, destPos, len);
        }
    }

    /**
     * Behaves like copyBytesAt.
     */
    public static void copyBytesSlice(byte[] dest, int destPos, byte[] source, int sourcePos, int len) {

        if (dest == null || source == null) {
            return;
        }

        System.arraycopy(source, sourcePos, dest, destPos, len);
    }

    /**
     * Behaves like setString.
     */
    public static void setStringBytes(byte[] dest, String source) {

        if (dest == null || source == null) {
            return;
        }

        byte[] byteSource = ByteUtils.encodeDefault(source);
        System.arraycopy(byteSource, 0, dest, 0, byteSource.length);
    }

    /**
     * Behaves like setStringN and copies exactly destLen bytes.
     */
    public static void setStringPrefix(byte[] dest, String source, int destLen) {

        if (dest == null || source == null) {
            return;
        }

        byte[] byteSource = ByteUtils.encodeDefault(source);
        System.arraycopy(byteSource, 0, dest, 0, destLen);
    }

    /**
     * Copies all of source, zero bytes included, unlike setBytes, which stops at the first zero.
     */
    public static void setBytesFully(byte[] dest, byte[] source) {

        if (dest == null || source == null) {
            return;
        }

        System.arraycopy(source, 0, dest, 0, source.length);
    }

    /**
     * Behaves like setBytesN.
     */
    public static void setBytesPrefix(byte[] dest, byte[] source, int destLen) {

        if (dest == null || source == null) {
            return;
        }

        System.arraycopy(source, 0, dest, 0, destLen);
    }

    /**
     * Hex-decodes source and copies at most destLen bytes. For example, 6 decoded bytes with
     * destLen 4 copy 4, while 3 decoded bytes copy 3 and leave the rest of dest unchanged.
     */
    public static void setStringTruncated(byte[] dest, String source, int destLen) {

        if (dest == null || source == null) {
            return;
        }

        byte[] byteSource = ByteUtils.hexToBytes(source);
        int tam = byteSource.length < destLen ? byteSource.length : destLen;

        System.arraycopy(byteSource, 0, dest, 0, tam);
    }

    /**
     * Replaces every sep in source with sepNva before hex decoding, then copies as
     * setStringTruncated does.
     */
    public static void setFormattedString(byte[] dest, String source, String sep, String sepNva, int destLen) {

        if (dest == null || source == null) {
            return;
        }

        byte[] byteSource = ByteUtils.hexToBytes(StringUtil.replaceAll(source, sep, sepNva));
        int tam = byteSource.length < destLen ? byteSource.length : destLen;

        System.arraycopy(byteSource, 0, dest, 0, tam);
    }

    // Copies destLen bytes inside dest from sourcePos to destPos through a temporary buffer, so ranges may overlap.
    public static void moveRange(byte[] dest, int destPos, int sourcePos, int destLen) {

        // Invalid arguments return without copying. Only the range that starts at the larger of
        // destPos and sourcePos is checked, since it reaches further. For example, with length 10,
        // sourcePos 2, destPos 5 and destLen 5, the call passes because 5+5=10.
        if (dest == null || destPos < 0 || sourcePos < 0 || destLen < 0
                || (destPos > sourcePos ? destPos + destLen > dest.length : sourcePos + destLen > dest.length)) {
            return;
        }

        byte[] temp = new byte[destLen];
        System.arraycopy(dest, sourcePos, temp, 0, destLen);
        System.arraycopy(temp, 0, dest, destPos, destLen);
    }

    /**
     * Writes the low 8 bits of ch into the first len bytes.
     */
    public static void fillChar(byte[] dest, char ch, int len) {
        if (dest != null) {
            for (int i = 0; i < len; i++) {
                dest[i] = (byte) ch;
            }
        } else {
            return;
        }
    }

    /**
     * Fills indexes pos to pos+len-1 with the low 8 bits of ch.
     */
    public static void fillCharRange(byte[] dest, int pos, char ch, int len) {
        if (dest != null) {
            for (int i = pos; i < len + pos; i++) {
                dest[i] = (byte) ch;
            }
        } else {
            return;
        }
    }

    /**
     * Writes the low 8 bits of ch into the first len bytes; for example, 0x141 stores 0x41.
     */
    public static void fillByte(byte[] dest, int ch, int len) {
        if (dest != null) {
            for (int i = 0; i < len; i++) {
                dest[i] = (byte) ch;
            }
        } else {
            return;
        }
    }

    /**
     * Fills indexes pos to pos+len-1 with the low 8 bits of ch.
     */
    public static void fillByteRange(byte[] dest, int pos, int ch, int len) {
        if (dest != null) {

            for (int i = pos; i < len + pos; i++) {
                dest[i] = (byte) ch;
            }
        } else {
            return;
        }
    }

    /**
     * If one side is null, the other array itself is returned, not a copy, and two nulls give
     * null. Otherwise a new array holds b1 followed by b2.
     */
    public static byte[] concatBytes(byte[] b1, byte b2[]) {

        if (b1 == null)
            return b2;

        if (b2 == null)
            return b1;

        byte[] buffer = new byte[b1.length + b2.length];

        System.arraycopy(b1, 0, buffer, 0, b1.length);
        System.arraycopy(b2, 0, buffer, b1.length, b2.length);

        return buffer;
    }

    /**
     * Writes source's encoding starting at dest's first zero byte; for example, {'a','b',0,0,0}
     * plus "c" becomes {'a','b','c',0,0}. No terminator is written, and dest needs room for the
     * whole encoding after strlen(dest).
     */
    public static void appendString(byte[] dest, String source) {

        if (dest == null || source == null) {
            return;
        }

        int destPos = strlen(dest);

        System.arraycopy(ByteUtils.encodeDefault(source), 0, dest, destPos, ByteUtils.encodeDefault(source).length);
    }

    /**
     * Writes source up to its first zero, starting at dest's first zero byte; no terminator is
     * added.
     */
    public static void appendBytes(byte[] dest, byte[] source) {

        if (dest == null || source == null) {
            return;
        }

        int destPos = strlen(dest);

        System.arraycopy(source, 0, dest, destPos, strlen(source));
    }


    /**
     * Returns a copy of dest from the first byte equal to sep, that byte included; for example,
     * "k=v" with '=' gives "=v". Returns null when sep is absent.
     */
    public static byte[] cutFrom(byte[] dest, char sep) {

        if (dest == null) {
            return null;
        }

        for (int i = 0; i < dest.length; i++) {
            if (dest[i] == sep) {
                return subBytes(dest, i);
            }
        }

        return null;
    }

    /**
     * Behaves like cutFrom and also stores the match index into location through
     * ByteUtils.intToBytesLE and setBytesFully, so location must hold the whole encoded int. When
     * sep is absent, location is left unchanged.
     */
    public static byte[] cutFromAndStore(byte[] dest, char sep, byte[] location) {

        if (dest == null) {
            return null;
        }

        for (int i = 0; i < dest.length; i++) {
            if (dest[i] == sep) {
                setBytesFully(location, ByteUtils.intToBytesLE(i));
                return subBytes(dest, i);
            }
        }

        return null;
    }
}
