package config.sax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import sdk.exceptions.ConfigException;

/**
 * ISO 8583 packing through Iso8583Manager over the field table in assets/packet8583.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class Iso8583ManagerTest {

    private static Iso8583Manager sale() throws Exception {
        Iso8583Manager m = new Iso8583Manager(RuntimeEnvironment.getApplication());
        m.setBitStringByKey("tpdu", "6000030000");
        m.setBitStringByKey("msgtype", "0200");
        m.setBitString(2, "6225880123456789012");
        m.setBitString(4, "1500");
        m.setBitString(35, "6225880123456789012=2512101");
        m.setBitString(41, "TERM0001");
        m.setBitBytes(55, new byte[]{(byte) 0x9F, 0x26, 0x02, 0x12, 0x34});
        m.setChildString(60, 1, "22");
        m.setGrandchildString(60, 4, 2, "batch7");
        return m;
    }

    @Test
    public void fieldsSetAtThreeLevelsArePackedAndUnpackedIntoAFreshTable() throws Exception {
        byte[] packed = sale().packAll();

        Iso8583Manager in = new Iso8583Manager(RuntimeEnvironment.getApplication());
        in.unpackData(packed);
        assertEquals("0200", in.getBitStringByKey("msgtype"));
        assertEquals("6225880123456789012", in.getBitString(2));
        assertEquals("000000001500", in.getBitString(4));
        assertEquals("6225880123456789012D25121010", in.getBitString(35));
        assertEquals("TERM0001", in.getBitString(41));
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x26, 0x02, 0x12, 0x34}, in.getBitBytes(55));
        assertEquals("22", in.getChildString(60, 1));
        assertNull(in.getChildString(60, 2));
        assertEquals("batch7", in.getGrandchildStringByKey("60", "4", "2"));
        assertNull(in.getBitString(3));
        // What was read packs to the same bytes again, the odd-length track included.
        assertArrayEquals(packed, in.packAll());
    }

    @Test
    public void lengthPrefixAndBitmapFollowTheTable() throws Exception {
        Iso8583Manager m = new Iso8583Manager(RuntimeEnvironment.getApplication());
        m.setBitStringByKey("tpdu", "6000030000");
        m.setBitStringByKey("msgtype", "0800");
        m.setBitString(41, "TERM0001");
        byte[] packed = m.packFields("msgtype", "0810");
        // 2-byte length, 5 + 2 head bytes, 8-byte bitmap with only bit 41, 8 bytes of field 41.
        assertEquals(2 + 7 + 8 + 8, packed.length);
        assertArrayEquals(new byte[]{0, 23}, Arrays.copyOf(packed, 2));
        assertArrayEquals(new byte[]{0x08, 0x10}, Arrays.copyOfRange(packed, 7, 9));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, (byte) 0x80, 0, 0}, Arrays.copyOfRange(packed, 9, 17));

        m.deleteBit(41);
        assertEquals(2 + 7 + 8, m.packAll().length);
    }

    @Test
    public void badMessagesAndBadCallsAreRefused() throws Exception {
        byte[] packed = sale().packAll();
        Iso8583Manager in = new Iso8583Manager(RuntimeEnvironment.getApplication());
        expectConfigException(() -> in.unpackData(Arrays.copyOf(packed, packed.length - 1)));
        byte[] longer = Arrays.copyOf(packed, packed.length + 1);
        longer[1]++;
        expectConfigException(() -> in.unpackData(longer));

        Iso8583Manager m = new Iso8583Manager(RuntimeEnvironment.getApplication());
        m.setBitString(41, "TERM0001");
        expectConfigException(m::packAll);
        expectConfigException(() -> m.getChildString(41, 1));
        expectConfigException(() -> m.setBitStringWithSupplement(2, "123", "FF"));
        try {
            m.setBitString(4, "1234567890123");
            fail("13 digits fit no 6-byte NUMERIC field");
        } catch (IllegalArgumentException expected) {
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void expectConfigException(Call call) throws Exception {
        try {
            call.run();
            fail("ConfigException expected");
        } catch (ConfigException expected) {
        }
    }
}
