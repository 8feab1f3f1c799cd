/*
 * Builds byte frames in one layout: start byte 0x02, a two-byte big-endian length, recipient id,
 * command, body, end byte 0x03, then an XOR check byte. The two builders differ only in a block
 * byte after the command. buildCommandFrame includes it, so the body moves one place right, the
 * length counts body plus 3 rather than body plus 2, and the buffer is one byte longer.
 */
package app.printer.protocol;

public class FrameBuilder {

    public static byte[] buildCommandFrame(byte cmd, byte[] body, byte recipientId) {
        // Counts whole 48-byte blocks, rounding down; a 100-byte body gives 2, which is sent as
        // 0x82 once the high bit is set.
        final int blockCount = body.length / 48;
        final int length     = body.length + 3;

        // Eight bytes besides the body: start, two length bytes, recipient, command, block, end
        // and check.
        byte[] buffer = new byte[body.length + 8];
        buffer[0] = 0x02;
        buffer[1] = (byte) (length >> 8);
        buffer[2] = (byte) length;
        buffer[3] = recipientId;
        buffer[4] = cmd;
        buffer[5] = (byte) (0x80 | blockCount);

        System.arraycopy(body, 0, buffer, 6, body.length);

        final int end = 6 + body.length;
        buffer[end]     = 0x03;
        // The end index is inclusive, so the XOR covers the length bytes through the end byte and
        // also the check slot, which is still 0 and changes nothing.
        buffer[end + 1] = computeLrc(buffer, 1, end + 1);

        return buffer;
    }

    public static byte[] buildShortFrame(byte cmd, byte[] body, byte recipientId) {
        final int length = body.length + 2;

        byte[] buffer = new byte[body.length + 7];
        buffer[0] = 0x02;
        buffer[1] = (byte) (length >> 8);
        buffer[2] = (byte) length;
        buffer[3] = recipientId;
        buffer[4] = cmd;

        System.arraycopy(body, 0, buffer, 5, body.length);

        final int end = 5 + body.length;
        buffer[end]     = 0x03;
        buffer[end + 1] = computeLrc(buffer, 1, end + 1);

        return buffer;
    }

    /**
     * Both ends are inclusive. For example, bytes 0x00, 0x05 and 0x01 XOR to 0x04.
     */
    public static byte computeLrc(byte[] buf, int from, int to) {
        int size = to - from + 1;
        byte[] slice = new byte[size];
        System.arraycopy(buf, from, slice, 0, size);

        byte sum = 0;
        for (byte b : slice) sum ^= b;
        return sum;
    }
}
