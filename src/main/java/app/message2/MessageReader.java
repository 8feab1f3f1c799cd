/*
 * Parses a received frame with a cursor, `position`, that starts past a ten-byte header; each read
 * method consumes bytes from there and advances it, and isAtEnd stops two bytes short of `length`.
 * Header fields are read directly instead: readSerial takes bytes 5 and 6, readStatus takes the
 * ASCII digits at offsets 8 and 9, and readBody copies everything between the header and the last
 * two bytes. Reads must follow the field order of the message, because nothing records where one
 * field ends.
 */
package app.message2;

import app.codec3.ByteUtil;
import app.qrcode.PosConstants;

public class MessageReader {
    public int length;
    public byte[] data;
    /**
     * Starts at 10 so that sequential reads begin after the header bytes.
     */
    public int position = 10;

    public MessageReader(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public byte readByte() {
        byte value = data[position];
        ++position;
        return value;
    }

    public boolean isAtEnd() {
        // The final two bytes are never part of the payload; for example, with length 20 the
        // reader is at the end once position reaches 18.
        return position >= length - 2;
    }

    public byte[] readLengthBytes() {
        byte[] shortLengthBytes = ByteUtil.extractFourBytes(data, position);
        position = position + 2 + shortLengthBytes.length;
        return shortLengthBytes;
    }

    public short readShort() {
        // Each byte is printed as two hex digits and the result is parsed as decimal, which reads
        // BCD: 0x12 0x34 gives "1234", which becomes 1234. A nibble above 9, as in 0x1A, fails to
        // parse and leaves -1, but the cursor still moves by 2.
        String text = String.format("%02x", data[position]) + String.format("%02x", data[position + 1]);
        short value = -1;

        try {
            value = (short) Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }

        position += 2;
        return value;
    }

    public String readHex(int count) {
        byte[] bytes = readBytes(count);
        return ByteUtil.bytesToHex(bytes, count * 2, 0);
    }

    public String readText(boolean asHex) {
        byte[] raw = readShortLengthBytes();
        if (asHex) {
            // With asHex set, each raw byte becomes two hex characters before decoding, so a
            // three-byte field yields a six-character string.
            byte[] hex = new byte[raw.length * 2];
            int hexLength = raw.length * 2;
            int start = 0;
            ByteUtil.copyHexFromBytes(raw, start, hexLength, start, hex, start);
            return decode(hex, 0, hex.length);
        } else {
            return decode(raw, 0, raw.length);
        }
    }

    public PosConstants.ErrorCode readStatus() {
        int statusIndicator;
        // A negative length carries an error code rather than a byte count, so it is mapped by
        // ApduParser.errorCodeOf instead of being read from the data.
        if (length < 0) return ApduParser.errorCodeOf(length);
        try {
            // The two ASCII digits are used as an ordinal into ErrorCode; "03" selects
            // values()[3]. Non-digits or an index out of range fall through to OTHERERR.
            statusIndicator = Integer.parseInt(new String(data, 8, 2));
            return PosConstants.ErrorCode.values()[statusIndicator];
        } catch (Exception e) {
        }

        return PosConstants.ErrorCode.OTHERERR;
    }

    public byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        ByteUtil.safeArrayCopy(bytes, 0, data, position, count);
        position += count;
        return bytes;
    }

    public String readString(int count) {
        String text = decode(data, position, count);
        position += count;
        return text;
    }

    public byte[] readToEnd() {
        return ByteUtil.extractBlock(data, position);
    }

    public byte[] readShortLengthBytes() {
        byte[] bytes = ByteUtil.readBcdLengthBlock(data, position);
        position = position + 2 + bytes.length;
        return bytes;
    }

    // Little-endian 32-bit integer
    public int readInt() {
        byte[] importBytes = readBytes(4);
        // Bytes 0x01 0x02 0x00 0x00 produce 0x0201, which is 513; writeInt in MessageWriter writes
        // the same order.
        byte importInt = importBytes[3];
        int importLength = (importInt & 0xff) << 24;
        byte someInt = importBytes[2];
        int secondLength = importLength | (someInt & 0xff) << 16;
        byte thirdInt = importBytes[1];
        int thirdLength = secondLength | (thirdInt & 0xff) << 8;
        byte fourthInt = importBytes[0];
        int fourthLength = thirdLength | (fourthInt & 0xff);
        return fourthLength;
    }

    public MessageReader(String amountInHex) {
        // Two hex characters become one byte, so "0100" gives two bytes and a length of 2.
        data = ByteUtil.hexStringToBytes(amountInHex, amountInHex.length(), 0);
        length = amountInHex.length() / 2;
    }

    public String decode(byte[] bytes, int offset, int count) {
        return ByteUtil.decodeBytes(bytes, offset, count, "GBK");
    }

    public int readSerial() {
        // Bytes 5 and 6 are read big-endian, so 0x01 0x02 gives 258; frames of 7 bytes or fewer
        // return 0.
        if (length > 7) return (data[5] & 255) * 256 + (data[6] & 255);
        return 0;
    }

    public byte[] readBody() {
        // The ten header bytes and the two trailing bytes are dropped; a frame of length 12 gives
        // an empty body.
        byte[] body = new byte[length - 12];
        ByteUtil.safeArrayCopy(body, 0, data, 10, length - 12);
        return body;
    }
}
