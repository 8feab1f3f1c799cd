package app.swiper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.message2.ApduParser;
import app.qrcode.PosConstants;
import mposreader.MposReaderStandIn;

/**
 * The swiper controller connects to the reader, waits for a card and reads it (swipe through
 * the encrypted track read, chip through the EMV start and the encrypted chip read).
 */
@RunWith(RobolectricTestRunner.class)
public class SwiperControllerTest {

    final MposReaderStandIn reader = new MposReaderStandIn();
    final List<String> events = new ArrayList<>();
    final List<Object[]> data = new ArrayList<>();
    SwiperController swiper;

    @Before
    public void setUp() {
        // The host's listener: every callback is recorded by name, transaction data with its values.
        InvocationHandler h = (proxy, method, args) -> {
            events.add(method.getName() + (method.getName().equals("onError") ? " " + args[0] : ""));
            if (method.getName().equals("onTransactionData")) data.add(args);
            return null;
        };
        SwiperListener listener = (SwiperListener) Proxy.newProxyInstance(SwiperListener.class.getClassLoader(),
                new Class<?>[]{SwiperListener.class}, h);
        swiper = new SwiperController(RuntimeEnvironment.getApplication(), listener);
        ApduParser.channel = reader;
        assertTrue(swiper.connectDevice(0, "00:11:22:33:44:55"));
        swiper.configure("1250", "acct", "ref", PosConstants.TransactionType.FUNC_SALE);
    }

    @After
    public void tearDown() {
        ApduParser.channel = null;
    }

    @Test
    public void swipedCardGivesItsEncryptedTrackAndPan() {
        reader.card = new MposReaderStandIn.Card(1, "6228480000000000013", "2812", "220");
        swiper.startTransaction(0, "12345678".getBytes(), new byte[]{1, 2}, 30);
        assertEquals(1, data.size());
        Object[] d = data.get(0);
        assertEquals("6228480000000000013", d[7]);
        assertEquals(Boolean.FALSE, d[13]);
        byte[] enc = MposReaderStandIn.hex((String) d[2]);
        String track = MposReaderStandIn.toHex(MposReaderStandIn.crypt(false, new byte[16], enc));
        assertTrue(track.startsWith("6228480000000000013D2812220"));
    }

    @Test
    public void chipCardRunsTheSaleThenTheChipReadAndEndsIt() {
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        swiper.startTransaction(0, "12345678".getBytes(), new byte[]{1, 2}, 30);
        assertTrue(events.contains("onIccStart"));
        assertEquals(1, data.size());
        assertEquals(Boolean.TRUE, data.get(0)[13]);
        assertTrue(((String) data.get(0)[12]).contains("82027C00"));
        assertEquals(0x1A34, reader.lastCommand());
    }

    @Test
    public void chipReadHandsThePinBlockToTheListener() {
        reader.pin = "1234";
        reader.pinKey = MposReaderStandIn.hex("11111111111111112222222222222222");
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        swiper.startTransaction(0, "12345678".getBytes(), new byte[]{1, 2}, 30);
        assertEquals(1, data.size());
        // ISO 9564-0: "041234FFFFFFFFFF" XOR "0000" + the 12 PAN digits before the check digit
        byte[] block = MposReaderStandIn.hex((String) data.get(0)[14]);
        assertEquals("041234FFFFFFFFFE", MposReaderStandIn.toHex(MposReaderStandIn.crypt(false, reader.pinKey, block)));
    }

    @Test
    public void noCardTimesOutAndALostLinkIsAnError() {
        reader.card = null;
        swiper.startTransaction(0, "12345678".getBytes(), new byte[]{1, 2}, 1);
        assertTrue(events.contains("onTimeout"));
        assertTrue(data.isEmpty());

        reader.close();
        swiper.startTransaction(0, "12345678".getBytes(), new byte[]{1, 2}, 1);
        assertEquals("onError 1", events.get(events.size() - 1));
    }

    @Test
    public void m60mReaderReadsTheCardInOneEmvReadAndMacsIt() {
        reader.model = "M60M-READER-V1";
        reader.macKey = MposReaderStandIn.hex("33333333333333333333333333333333");
        reader.pin = "1234";
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        assertTrue(swiper.connectDevice(0, "00:11:22:33:44:55"));
        swiper.startTransaction(0, "123456".getBytes(), new byte[]{1, 2}, 30);
        assertEquals(1, data.size());
        Object[] d = data.get(0);
        assertEquals(reader.version, d[1]);
        // chip card with a PIN taken: flag "2"; the IC flag gives key version 0x18
        assertEquals("2", d[10]);
        assertEquals(0x18, d[4]);
        assertEquals(Boolean.TRUE, d[13]);
        assertEquals(0x3A27, reader.commands.get(reader.commands.size() - 1).intValue());
    }
}
