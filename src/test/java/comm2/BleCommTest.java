package comm2;

import static org.junit.Assert.assertEquals;

import callback.BleClient;
import response.WriteCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A frame goes over BLE in writes of at most 20 bytes, in order, from the given offset. */
@RunWith(RobolectricTestRunner.class)
public class BleCommTest {

    @After
    public void tearDown() {
        BleComm.bleClient = null;
    }

    @Test
    public void frameIsCutIntoTwentyByteWrites() {
        final List<byte[]> writes = new ArrayList<>();
        BleComm.bleClient = new BleClient(RuntimeEnvironment.getApplication()) {
            @Override
            public void write(String mac, UUID service, UUID character, byte[] value, WriteCallback callback) {
                writes.add(value);
            }
        };
        byte[] frame = new byte[50];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) i;

        assertEquals(45, new BleComm().write(frame, 5, 45));

        assertEquals(3, writes.size());
        assertEquals(20, writes.get(0).length);
        assertEquals(20, writes.get(1).length);
        assertEquals(5, writes.get(2).length);
        assertEquals(5, writes.get(0)[0]);
        assertEquals(25, writes.get(1)[0]);
        assertEquals(49, writes.get(2)[4]);
    }
}
