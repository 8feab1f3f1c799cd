package pos.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import app.message2.ApduParser;
import mposreader.MposReaderStandIn;

/** Key checks of the kszf manager on the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PosManager2Test {
    static final byte[] MAC_KEY = MposReaderStandIn.hex("0123456789ABCDEFFEDCBA9876543210");

    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    final MposReaderStandIn reader = new MposReaderStandIn() {
        @Override
        public synchronized int write(byte[] data, int offset, int length) {
            sent.write(data, offset, length);
            return super.write(data, offset, length);
        }
    };

    @After
    public void tearDown() {
        ApduParser.channel = null;
    }

    /** The kind, index and mode bytes of the last key check request sent to the reader. */
    byte[] keyCheckHead() {
        byte[] all = sent.toByteArray();
        for (int i = all.length - 4; i >= 0; i--) {
            if (all[i] == '/' && all[i + 1] == 0x3A && all[i + 2] == 0x28) {
                return new byte[]{all[i + 4], all[i + 5], all[i + 6]};
            }
        }
        throw new AssertionError("no key check sent");
    }

    @Test
    public void verifyChecksTheKeyAtTheIndexAndModeAsked() {
        reader.open = true;
        ApduParser.channel = reader;
        PosManager2 manager = new PosManager2(RuntimeEnvironment.getApplication());
        String kcv = MposReaderStandIn.toHex(MposReaderStandIn.kcv(MAC_KEY)).substring(0, 8);

        assertTrue(manager.verifyMac(3, 1, "2", MposReaderStandIn.toHex(MAC_KEY), kcv));
        byte[] head = keyCheckHead();
        assertEquals(3, head[1]);
        assertEquals(1, head[2]);

        manager.verifyKek(5, MposReaderStandIn.toHex(MAC_KEY), kcv);
        assertEquals(5, keyCheckHead()[1]);
    }
}
