package apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The payload header's data field, which holds up to 25 bytes. */
public class PayloadHeaderTest {

    @Test
    public void dataOfTheFullLengthIsStoredWhole() {
        byte[] payload = new byte[25];
        Arrays.fill(payload, (byte) 0x5A);
        PayloadHeader header = new PayloadHeader();

        header.setData(payload);

        assertArrayEquals(payload, header.getData());
        assertEquals(25, header.count);
    }
}
