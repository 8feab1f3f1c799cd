package comm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

/** Frames of the card reader's link that start with 04 04 04. */
public class TripleFrameReaderTest {

    @Test
    public void frameWithOneDataByteIsDeliveredAlone() {
        // 04 04 04 AA xx xx, length 1, CC, no further data, 03 xx xx: 12 bytes in all
        byte[] frame = {0x04, 0x04, 0x04, 0x02, 0x00, 0x00, 0x00, 0x01, 0x05, 0x03, 0x00, 0x00};
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 5);
        buffer.put(frame);
        buffer.flip();
        // FrameReader leaves position at limit between ticks
        buffer.position(buffer.limit());

        assertTrue(new TripleFrameReader().parseFrame(buffer));
        assertEquals(frame.length, buffer.position());
    }
}
