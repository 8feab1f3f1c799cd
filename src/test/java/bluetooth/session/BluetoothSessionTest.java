package bluetooth.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import mposreader.MposReaderStandIn;
import mposreader.ReaderOnBluetooth;

/**
 * A Bluetooth mPOS session connects to the reader, reads a card with its PIN and gives the
 * card number; the MP60N contactless path and the cancel/timeout rules.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSessionTest {

    static class Callback implements BluetoothCallback {
        final List<String> events = new ArrayList<>();
        CommandReturn read;
        String cardNo;

        public void onConnected() { events.add("connected"); }
        public void onDisconnected() { events.add("disconnected"); }
        public void onWaitingForCard() { events.add("waiting"); }
        public void onShowCardPrompt() { }
        public void onReadCard(CommandReturn result) { read = result; events.add("read"); }
        public void onGetCardNo(String no, String secondaryData) { cardNo = no; events.add("card no"); }
        public void onGetKsn(String ksn) { }
        public void onCancel() { events.add("cancel"); }
        public void onTimeout() { events.add("timeout"); }
        public void onError(int code, String message) { events.add("error " + code); }
    }

    final MposReaderStandIn reader = new MposReaderStandIn();
    final Callback callback = new Callback();
    BluetoothSession session;
    static final byte[] PIN_KEY = MposReaderStandIn.hex("11111111111111112222222222222222");

    @Before
    public void setUp() {
        BluetoothSession.instance = null;
        session = BluetoothSession.getInstance(RuntimeEnvironment.getApplication(), callback);
        ApduParser.channel = reader;
        reader.pinKey = PIN_KEY;
    }

    @After
    public void tearDown() {
        ApduParser.channel = null;
        BluetoothSession.instance = null;
    }

    CommandReturn readWithPin(int pinKeyIndex) {
        return session.readCardWithPin(0, pinKeyIndex, 0, 0, 0, new byte[]{0x12, 0x34, 0x56}, "1000", new byte[0], 60000,
                new TransactionInfo());
    }

    @Test
    public void connectsOverBluetoothAndReadsACardWithItsPin() {
        ReaderOnBluetooth link = new ReaderOnBluetooth(reader);
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        reader.pin = "123456";
        try {
            assertEquals(0, session.connectDevice("00:11:22:33:44:55"));
            assertEquals("connected", callback.events.get(0));
            assertEquals(reader.psamNo, session.ksnInfo.second);
            readsTheCardWithItsPin();
        } finally {
            link.unplug();
            DeviceApi.disconnect();
        }
    }

    void readsTheCardWithItsPin() {

        CommandReturn res = readWithPin(0);
        assertTrue(callback.events.contains("read"));
        assertEquals(1, res.cardType);
        assertEquals("6228480000000000013", new String(res.cardNo));
        assertEquals("2812", new String(res.expiryDate));
        assertEquals(reader.ksn + reader.psamNo, res.ksn);
        assertArrayEquals(reader.psamNo.getBytes(), res.psamNo);
        // PIN block: the 8 cipher bytes, then 4 bytes of the read's random
        assertEquals(12, res.psamPin.length);
        byte[] cipher = new byte[8];
        System.arraycopy(res.psamPin, 0, cipher, 0, 8);
        byte[] clear = MposReaderStandIn.crypt(false, PIN_KEY, cipher);
        assertEquals("061234", MposReaderStandIn.toHex(clear).substring(0, 6));
        byte[] tail = new byte[4];
        System.arraycopy(res.psamPin, 8, tail, 0, 4);
        byte[] random = new byte[4];
        System.arraycopy(reader.random, 0, random, 0, 4);
        assertArrayEquals(random, tail);
    }

    @Test
    public void tapWithPinKeyIndexOneSkipsThePinAndCancelAtThePinStopsTheRead() {
        session.connectDevice("reader");
        reader.card = new MposReaderStandIn.Card(3, "6228480000000000013", "2812", "220");
        CommandReturn tap = readWithPin(1);
        assertNull(tap.psamPin);
        assertTrue(callback.events.contains("read"));

        callback.events.clear();
        reader.card = new MposReaderStandIn.Card(1, "6228480000000000013", "2812", "220");
        reader.pin = null;
        readWithPin(0);
        assertTrue(callback.events.contains("cancel"));
        assertFalse(callback.events.contains("read"));
    }

    @Test
    public void cardNumberTimeoutGivesNoCardNumber() {
        session.connectDevice("reader");
        reader.card = null;
        session.getCardNumber();
        assertTrue(callback.events.contains("timeout"));
        assertNull(callback.cardNo);

        reader.card = new MposReaderStandIn.Card(1, "6228480000000000013", "2812", "220");
        session.getCardNumber();
        assertEquals("6228480000000000013", callback.cardNo);
    }

    @Test
    public void cardNumberTimeoutGivesNoCardNumberCallback() {
        session.connectDevice("reader");
        reader.card = null;
        session.getCardNumber();
        assertTrue(callback.events.contains("timeout"));
        assertFalse(callback.events.contains("card no"));
    }

    @Test
    public void mp60nReaderTakesTheContactlessEmvPath() {
        reader.model = "M60F-V2.0";
        reader.card = new MposReaderStandIn.Card(3, "6228480000000000013", "2812", "220");
        session.connectDevice("reader");
        CommandReturn res = readWithPin(0);
        assertEquals(3, res.cardType);
        assertNotNull(callback.read);
        assertEquals("6228480000000000013", new String(res.cardNo));
        assertTrue(MposReaderStandIn.toHex(res.icData).contains("82027C00"));
    }
}
