/*
 * Splits a byte array into consecutive TLV records, each led by a length byte and a type byte, and
 * also wraps data in a little-endian buffer for sequential unsigned reads.
 */
package tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import util.Bytes;

/**
 * Tlv二进制阅读器
 *
 */
public class TlvReader {
    public ByteBuffer buffer;
    public byte[] data;

    public TlvReader(byte[] buffer) {
        this.data = buffer;
        this.buffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
    }

    public TlvReader(TlvEntry entry) {
        this(entry.value);
    }

    /**
     * 解析TLV数据
     * 
     * @param value
     *          二进制数据
     * @return List of entry
     */
    public static List<TlvEntry> parseAll(byte[] value) {
        List<TlvEntry> result = new ArrayList<>();

        for (int i = 0; i < value.length;) {
            TlvEntry entry = parseAt(value, i);

            if (entry == null) {
                break;
            }

            result.add(entry);

            // Skips the length byte plus len bytes; with len 5 at offset 0, the next record starts
            // at offset 6.
            i += entry.length + 1;
        }

        return result;

    }

    /**
     * 解析特定偏移量的数据，还原成TlvEntry
     */
    public static TlvEntry parseAt(byte[] value, int offset) {
        // Parsing stops when fewer than two bytes remain, because parseAll ends on null.
        if (value.length - offset < 2) {
            return null;
        }

        // A signed byte, so values 0x80 to 0xFF become negative and are rejected by the check
        // below along with zero.
        final int len = value[offset];

        if (len <= 0) {
            return null;
        }

        final int type = value[offset + 1];

        int startPos = offset + 2;

        // A length and type byte at the very end, with no payload after them, also yields null.
        if (startPos >= value.length) {
            return null;
        }

        // With offset 0 and len 5, the payload range is 2 to 5; an end past the data is clamped to
        // the last index.
        int tmpEndPos = startPos + len - 2;
        int endPos = tmpEndPos;

        if (tmpEndPos >= value.length) {
            endPos = value.length - 1;
        }

        TlvEntry entry = new TlvEntry(0);

        // Masked so the type reads as 0 to 255.
        entry.type = 0xff & type;

        entry.length = len;
        entry.value = Bytes.copyOfRange(value, startPos, endPos);

        return entry;
    }

    public int readUnsignedByte() {
        return 0xff & buffer.get();
    }

    public void setPosition(int position) {
        ((Buffer) buffer).position(position);
    }

    public boolean testBit(int n, int bit) {
        return (n & (1 << bit)) != 0;
    }

    /**
     * Reads two bytes in little-endian order, masked to 0 to 65535.
     */
    public int readUnsignedShort() {
        return 0xffff & buffer.getShort();
    }
}
