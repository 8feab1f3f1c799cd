package usb.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * N5: the USB CDC serial port: opening without the device, and the receive buffer that
 * read and drainBuffer empty.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbCdcPortTest {

    @Test
    public void openFailsWithoutConfigOrDevice() {
        UsbCdcPort port = new UsbCdcPort(RuntimeEnvironment.getApplication());
        assertEquals(-2, port.open(null, null));
        LineConfig config = new LineConfig();
        config.vendorId = 0x1234;
        config.productId = 0x5678;
        config.baudRate = 115200;
        assertEquals(-1, port.open(config, null));
        assertEquals(-1, port.write(new byte[]{1}, 100));
        assertEquals(0, port.close());
    }

    @Test
    public void receivedDataIsReadInPartsAndDroppedWhenFull() {
        UsbCdcPort port = new UsbCdcPort(RuntimeEnvironment.getApplication());
        byte[] chunk = new byte[300];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) i;
        }
        port.ioListener.onNewData(chunk);
        byte[] buf = new byte[100];
        assertEquals(100, port.read(buf, 100));
        assertArrayEquals(Arrays.copyOf(chunk, 100), buf);
        byte[] rest = new byte[500];
        assertEquals(200, port.read(rest, 500));
        assertArrayEquals(Arrays.copyOfRange(chunk, 100, 300), Arrays.copyOf(rest, 200));
        assertEquals(-1, port.read(rest, 500));

        port.ioListener.onNewData(new byte[4000]);
        port.ioListener.onNewData(new byte[200]); // only 96 bytes fit
        assertEquals(4096, port.drainBuffer(new byte[10]));
        assertEquals(0, port.drainBuffer(new byte[10]));
    }
}
