package comm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

/** Frames 02 L1 L0 DATA 03 xx of the device manager's link. */
public class ShortFrameReaderTest {

    @Test
    public void frameAfterANoiseByteIsDelivered() {
        byte[] noiseAndFrame = {0x55, 0x02, 0x00, 0x02, 0x31, 0x03, 0x7A};
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 5);
        buffer.put(noiseAndFrame);
        buffer.flip();
        ShortFrameReader reader = new ShortFrameReader();

        // one tick drops the noise, the next finds the frame
        assertFalse(reader.parseFrame(buffer));
        buffer.position(buffer.limit());
        assertTrue(reader.parseFrame(buffer));
        assertEquals(6, buffer.position());
    }
}
