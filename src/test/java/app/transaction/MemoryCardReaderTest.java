package app.transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.MemoryCardType;
import app.reader.SlotType;

/**
 * N5: memory cards (SLE4442 with its PSC, AT24C EEPROMs) through the contact slot's
 * memory-card processor, as DeviceEngine.getSecondaryHandler makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryCardReaderTest {

    private final CardReader reader = new CardReader(RuntimeEnvironment.getApplication(), SlotType.ICC1);
    private static final byte[] PSC = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    @After
    public void removeCard() {
        reader.flush();
        Ddi.insertMemoryCard(null);
    }

    @Test
    public void sle4442IsWrittenAfterThePscAndReadBack() {
        Ddi.insertMemoryCard(new Ddi.MemoryCard(256, PSC, 3));
        assertEquals(0, reader.readTerminal(MemoryCardType.SLE4442));
        byte[] data = {0x11, 0x22, 0x33, 0x44};
        assertEquals(-1, reader.verifyHeader(new WriteCommand(MemoryCardType.SLE4442, 0, 0x40, data, 4)));

        assertEquals(0, reader.sendReply(new WriteRequest(MemoryCardType.SLE4442, PSC, 0, 3)));
        assertEquals(3, reader.readCard(new QueryRequest(MemoryCardType.SLE4442, 0, 0)));
        assertEquals(0, reader.verifyHeader(new WriteCommand(MemoryCardType.SLE4442, 0, 0x40, data, 4)));
        assertArrayEquals(data, reader.encodeFrame(new ReadRequest(MemoryCardType.SLE4442, 0, 0x40, 4)));
    }

    @Test
    public void at24cSizeBoundsTheAddressesAndNeedsNoPsc() {
        Ddi.insertMemoryCard(new Ddi.MemoryCard(8192, PSC, 3));
        byte[] data = {5, 6};
        assertEquals(0, reader.verifyHeader(new WriteCommand(MemoryCardType.AT24C02, 0, 254, data, 2)));
        assertArrayEquals(data, reader.encodeFrame(new ReadRequest(MemoryCardType.AT24C02, 0, 254, 2)));
        assertEquals(-1, reader.verifyHeader(new WriteCommand(MemoryCardType.AT24C02, 0, 255, data, 2)));
        assertNull(reader.encodeFrame(new ReadRequest(MemoryCardType.AT24C01, 0, 127, 2)));
        assertEquals(-2, reader.readTerminal(MemoryCardType.AT24C02));
    }
}
