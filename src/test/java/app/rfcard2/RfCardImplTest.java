package app.rfcard2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * N5: NTAG / Ultralight memory cards through RfCardImpl and the card library
 * (CardsJni.RFCmdIoctl) on the contactless card the run holds to the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class RfCardImplTest {

    /** A small NTAG: 45 pages of 4 bytes; pages from 40 on are outside its memory. */
    static class Ntag implements Ddi.Card {
        final byte[] mem = new byte[40 * 4];

        public byte[] atr() {
            return new byte[]{0x44, 0x00};
        }

        public byte[] transmit(byte[] f) {
            int cmd = f[0] & 0xFF;
            if (cmd == 0x60) {
                return new byte[]{0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03};
            }
            int page = f.length > 1 ? f[1] & 0xFF : 0;
            if (page >= 40) {
                return new byte[]{0x00};
            }
            switch (cmd) {
                case 0x30: {
                    byte[] r = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        r[i] = mem[(page * 4 + i) % mem.length];
                    }
                    return r;
                }
                case 0xA2:
                    System.arraycopy(f, 2, mem, page * 4, 4);
                    return new byte[]{0x0A};
                default:
                    return new byte[]{0x00};
            }
        }
    }

    @BeforeClass
    public static void loadCardLibrary() {
        // DeviceEngine's start loads the card library (app.nativesdk.EmvNativeLoader)
        System.loadLibrary("dorvovan_cardsjni");
    }

    @After
    public void takeCardAway() {
        Ddi.presentRf(null);
        Ddi.ddi_rf_close();
    }

    @Test
    public void pagesWrittenAreReadBackAndTheVersionIsTheCards() {
        Ddi.ddi_rf_open();
        Ddi.ddi_rf_poweron(0);
        Ddi.presentRf(new Ntag());
        RfCardImpl card = new RfCardImpl(null);

        assertEquals(8, card.getCardVersion().length);
        assertEquals(0, card.write((byte) 4, new byte[]{1, 2, 3, 4}, false));
        byte[] read = card.read((byte) 4);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOf(read, 4));
        assertEquals(16, read.length);
    }

    @Test
    public void aNakOrNoCardFailsTheCommand() {
        RfCardImpl card = new RfCardImpl(null);
        assertNull(card.read((byte) 4));
        Ddi.ddi_rf_open();
        Ddi.ddi_rf_poweron(0);
        Ddi.presentRf(new Ntag());
        assertNull(card.read((byte) 41));
        assertEquals(-1, card.write((byte) 41, new byte[]{1, 2, 3, 4}, false));
    }
}
