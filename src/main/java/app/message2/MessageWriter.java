/*
 * Builds outgoing frames. Each write method encodes a value and appends it to `chunks` in call
 * order. buildFrame or buildFrameWithCrc then joins the chunks into a body, wraps it with a header
 * and a trailer in the caller's buffer, and returns the number of bytes written. Building does not
 * clear `chunks`. The sequence number is static, so it is shared by every instance and advances
 * once per frame built.
 */
package app.message2;

import android.util.Base64;

import app.codec3.ByteCodec;
import app.codec3.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

public class MessageWriter {
    public final String name = "MessageSend";
    /**
     * -1 means the sequence has not yet been seeded by nextSequence.
     */
    public static int sequence = -1;
    public List<byte[]> chunks = new ArrayList();
    public int sessionId;

    public MessageWriter(int sessionId) {
        this.sessionId = sessionId;
    }

    public void writeString(String data) {
        addChunk(ByteCodec.encode(data, "GBK"));
    }

    public void writeEncodedString(String text, String charset) {
        addChunk(ByteUtil.toPrefixedBytesWithCharset(text, charset));
    }

    public void writeShort(short value) {
        // Big-endian: 0x1234 is written as 0x12 0x34.
        addChunk(new byte[]{(byte) (value >> 8 & 255), (byte) (value & 255)});
    }

    public void writeBytes(byte[] bytes) {
        if (bytes != null) {
            writeBytesLimited(bytes, bytes.length);
        } else {
            // A null array still reaches prefixLengthBytes, with a count of 0.
            writeBytesLimited(bytes, 0);
        }
    }

    public void writeInt(int value) {
        byte[] bytes = new byte[4];
        // Little-endian, the reverse of writeShort: 1 is written as 01 00 00 00, matching
        // MessageReader.readInt.
        bytes[3] = (byte) (value >> 24);
        bytes[2] = (byte) (value >> 16 & 255);
        bytes[1] = (byte) (value >> 8 & 255);
        bytes[0] = (byte) (value & 255);
        addChunk(bytes);
    }

    public void addCopiedChunk(byte[] source, int count) {
        // Copies into a new array, so later changes to source do not alter the queued chunk.
        byte[] copy = new byte[count];
        ByteUtil.safeArrayCopy(copy, 0, source, 0, count);
        chunks.add(copy);
    }

    // Frame: 'M' 'F', BCD length, '/', session id, sequence, body, 0x02, CRC32 of bytes 2..0x02
    public int buildFrameWithCrc(byte[] data) {
        byte[] bytes = ByteCodec.joinChunks(chunks);
        int length = bytes.length;
        ArrayList byteList = new ArrayList<Byte>();
        int crcIndex = 0;
        data[0] = 77;
        data[1] = 70;
        // The four extra bytes are the '/', the two session id bytes and the sequence byte. The
        // value is split into hundreds and remainder, each stored as BCD: a 120-byte body gives
        // 124, which is written as 0x01 0x24.
        int frameLength = length + 4;
        data[2] = MessageUtil.toBcd(frameLength / 100 & 255);
        data[3] = MessageUtil.toBcd(frameLength % 100 & 255);
        data[4] = 47;
        // byteList mirrors the frame from offset 2 onward, so the CRC leaves out the leading 'M'
        // 'F'.
        byteList.add(data[2]);
        byteList.add(data[3]);
        byteList.add(data[4]);
        int id = sessionId;
        // The session id is big-endian: 300 becomes 1 and 44.
        data[5] = (byte) (id / 256 & 255);
        data[6] = (byte) (id % 256 & 255);
        nextSequence();
        data[7] = (byte) sequence;
        byteList.add(data[5]);
        byteList.add(data[6]);
        byteList.add(data[7]);
        int offset = 8;
        for (int index = 0; index < length; ++index) {
            data[offset] = bytes[index];
            byteList.add(Byte.valueOf(bytes[index]));
            ++offset;
        }

        // The CRC starts right after the 0x02 terminator written at offset.
        int crcOffset = offset + 1;
        data[offset] = 2;
        byteList.add((byte) 2);
        byte[] checked = new byte[byteList.size()];

        for (int v = 0; v < byteList.size(); ++v) {
            checked[v] = (Byte) byteList.get(v);
        }

        CRC32 crc = new CRC32();
        crc.update(checked);
        // The CRC bytes are stored most significant first.
        byte[] crcBytes = new byte[]{(byte) (int) (crc.getValue() >> 24 & 255L), (byte) (int) (crc.getValue() >> 16 & 255L), (byte) (int) (crc.getValue() >> 8 & 255L), (byte) (int) (255L & crc.getValue())};

        while (crcIndex < 4) {
            data[crcOffset] = crcBytes[crcIndex];
            ++crcIndex;
            ++crcOffset;
        }

        // The total is 8 + body + 1 + 4, so data must hold at least body + 13 bytes.
        return crcOffset;
    }

    public void writeByte(byte data) {
        addChunk(new byte[]{data});
    }

    public void writeHex(String hex) {
        addChunk(ByteUtil.toPrefixedBytes(hex));
    }

    public void writeBase64(String text) {
        byte[] encoded = ByteCodec.encode(text, "GBK");
        // Flag 0 is Base64.DEFAULT, which adds line terminators to the output; those bytes are
        // length-prefixed and framed along with the rest.
        byte[] base64 = Base64.encode(encoded,0);
        writeBytes(base64);
    }

    public void writeCompactInt(int value) {
        byte[] bytes = new byte[2];
        ByteUtil.writeIntBigEndian(value, bytes, 0, 2);
        addChunk(bytes);
    }

    public void writeBytesLimited(byte[] bytes, int count) {
        addChunk(ByteUtil.prefixLengthBytes(bytes,count));
    }

    public void addChunk(byte[] chunk) {
        if (chunk == null) return;
        chunks.add(chunk);
    }

    // Sequence starts at a random value and cycles through 1..127
    public static void nextSequence() {
        // The seed falls in 0..127, and the increment or wrap that follows makes every emitted
        // value fall in 1..127 (0 becomes 1, 127 wraps to 1).
        if (sequence == -1) sequence = new Random().nextInt() & 127;
        if (sequence == 127) sequence = 1;
        else ++sequence;
    }

    // Frame: 'M' 'F', BCD length, '/', session id, sequence, body, 0x02, XOR checksum of bytes 2..0x02
    public int buildFrame(byte[] frame) {
        byte[] body = ByteCodec.joinChunks(chunks);
        int bodyLength = body.length;
        int checkedCount = 0;
        frame[0] = 77;
        frame[1] = 70;
        int frameLength = bodyLength + 4;
        frame[2] = MessageUtil.toBcd(frameLength / 100 & 255);
        frame[3] = MessageUtil.toBcd(frameLength % 100 & 255);
        frame[4] = 47;
        int id = this.sessionId;
        frame[5] = (byte) (id / 256 & 255);
        frame[6] = (byte) (id % 256 & 255);
        nextSequence();
        frame[7] = (byte) sequence;
        int offset = 8;
        int bodyIndex = 0;

        while(bodyIndex < bodyLength) {
            frame[offset] = body[bodyIndex];
            ++offset;
            ++bodyIndex;
        }

        int checksumOffset = offset + 1;
        frame[offset] = 2;
        // Frame bytes 2 through offset inclusive, the terminator included, number offset - 1.
        byte[] checked = new byte[offset - 1];
        int source = 2;

        while(source < checksumOffset) {
            checked[checkedCount] = frame[source];
            ++source;
            ++checkedCount;
        }

        frame[checksumOffset] = MessageUtil.checksum(checked, checkedCount);
        // The frame is 8 header bytes, the body, the terminator and one checksum byte, so the
        // buffer needs body + 10 bytes.
        return offset + 2;
    }
}
