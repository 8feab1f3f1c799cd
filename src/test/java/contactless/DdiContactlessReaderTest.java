package contactless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * N5: ISO 15693 vicinity cards through DdiContactlessReader.
 */
@RunWith(RobolectricTestRunner.class)
public class DdiContactlessReaderTest {

    /** A vicinity card of 28 blocks of 4 bytes; locked blocks refuse writes. */
    static class VicinityCard implements Ddi.Card {
        final byte[] mem = new byte[28 * 4];
        final boolean[] locked = new boolean[28];
        byte afi = 0x00;

        public byte[] atr() {
            return new byte[0];
        }

        public byte[] transmit(byte[] f) {
            int cmd = f[1] & 0xFF;
            switch (cmd) {
                case 0x2B:
                    return new byte[]{0x00, 0x0F, 1, 2, 3, 4, 5, 6, 7, (byte) 0xE0, 0x00, afi, 27, 0x03, 0x01};
                case 0x20: {
                    byte[] r = new byte[5];
                    System.arraycopy(mem, (f[2] & 0xFF) * 4, r, 1, 4);
                    return r;
                }
                case 0x23: {
                    int n = (f[3] & 0xFF) + 1;
                    byte[] r = new byte[1 + 4 * n];
                    System.arraycopy(mem, (f[2] & 0xFF) * 4, r, 1, 4 * n);
                    return r;
                }
                case 0x21:
                    if (locked[f[2]]) {
                        return new byte[]{0x01, 0x12};
                    }
                    System.arraycopy(f, 3, mem, f[2] * 4, 4);
                    return new byte[]{0x00};
                case 0x22:
                    locked[f[2]] = true;
                    return new byte[]{0x00};
                case 0x27:
                    afi = f[2];
                    return new byte[]{0x00};
                default:
                    return new byte[]{0x01, 0x01};
            }
        }
    }

    @After
    public void takeCardAway() {
        Ddi.presentRf(null);
        Ddi.ddi_rf_close();
    }

    @Test
    public void cardInfoBlocksAndAfiAreReadAndWritten() {
        Ddi.presentRf(new VicinityCard());
        DdiContactlessReader reader = new DdiContactlessReader(null);
        assertTrue(reader.open());
        assertTrue(reader.isRfActive());

        assertEquals(0, reader.writeAfi((byte) 0x42));
        CardInfo2 info = reader.getCardInfo();
        assertEquals(28, info.getTotalBlockNum());
        assertEquals(4, info.getSingleBlockSize());
        assertEquals(0x42, info.getAfi());

        assertEquals(0, reader.writeSingleBlock((byte) 2, (byte) 0, new byte[]{9, 8, 7, 6}));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, reader.readSingleBlock((byte) 2, (byte) 0));
        byte[] two = reader.readMultiBlock((byte) 1, (byte) 2, (byte) 0);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 9, 8, 7, 6}, two);
        reader.close();
        assertFalse(reader.isRfActive());
    }

    @Test
    public void aLockedBlockOrNoCardIsReportedAsAnError() {
        DdiContactlessReader reader = new DdiContactlessReader(null);
        reader.open();
        assertEquals(-2, reader.lockBlock((byte) 3));
        Ddi.presentRf(new VicinityCard());
        assertEquals(0, reader.lockBlock((byte) 3));
        assertEquals(-4, reader.writeSingleBlock((byte) 3, (byte) 0, new byte[]{1, 1, 1, 1}));
    }
}
