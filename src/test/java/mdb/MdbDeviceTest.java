package mdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * N5: the MDB vending bus over Ddi.ddi_general_interface.
 */
@RunWith(RobolectricTestRunner.class)
public class MdbDeviceTest {

    @Test
    public void masterWritesMergedFramesAndReadsWhatThePeerSent() {
        MdbDevice mdb = new MdbDevice(null);
        assertEquals(0, mdb.open(MdbMode.MDB_MODE_MASTER));
        assertEquals(0, mdb.writeMerged(new byte[]{0x30, 0x31}));
        List<byte[]> sent = Ddi.mdbSent.get(0);
        assertArrayEquals(new byte[]{0, 0x30, 1, 0x31}, sent.get(sent.size() - 1));

        Ddi.mdbPeerSend(0, new byte[]{0x00, 0x12});
        byte[] buf = new byte[8];
        assertEquals(2, mdb.read(buf));
        assertEquals(0x12, buf[1]);
        assertEquals(0, mdb.close());
    }

    @Test
    public void badInputAndAClosedSlotAreReportedAsCodes() {
        MdbDevice mdb = new MdbDevice(null);
        assertEquals(-2, mdb.open(null));
        assertEquals(-2, mdb.write(new byte[0]));
        assertEquals(0, mdb.open(MdbMode.MDB_MODE_SLAVE));
        assertEquals(0, mdb.close());
        assertEquals(-4002, mdb.write(new byte[]{1}));
        assertEquals(-4005, mdb.close());
    }
}
