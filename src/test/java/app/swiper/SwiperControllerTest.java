package app.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import mposreader.MposReaderStandIn;
import mposreader.ReaderOnBluetooth;

/**
 * The Bluetooth swiper controller connects to the reader on its worker, reporting it through
 * the listener, and its transaction reads the card and hands back its MAC payload by the card's type.
 */
@RunWith(RobolectricTestRunner.class)
public class SwiperControllerTest {

    final MposReaderStandIn reader = new MposReaderStandIn();
    final List<Object[]> calls = new ArrayList<>();

    @After
    public void tearDown() {
        ApduParser.channel = null;
        SwiperController.instance = null;
        DeviceApi.disconnect();
    }

    void await(String name) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] call : calls) {
                if (call[0].equals(name)) return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(name + " never called: " + calls.size() + " calls");
    }

    /** The listener's call that ends a transaction on the card (none: the read times out). */
    Object[] transact(MposReaderStandIn.Card card, String ending) throws Exception {
        SwiperController swiper = SwiperController.getInstance(RuntimeEnvironment.getApplication());
        swiper.setListener((SwiperListener) Proxy.newProxyInstance(SwiperListener.class.getClassLoader(),
                new Class<?>[]{SwiperListener.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) for (Object arg : args) call.add(arg);
                    calls.add(call.toArray());
                    return null;
                }));
        ApduParser.channel = reader;
        ReaderOnBluetooth link = new ReaderOnBluetooth(reader);
        reader.card = card;
        reader.macKey = MposReaderStandIn.hex("33333333333333333333333333333333");
        reader.pin = "1234";
        try {
            swiper.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
            await("onReady");
            swiper.startTransaction("remark", "1234", 1250L, PosConstants.TransactionType.FUNC_SALE, 30);
            await(ending);
        } finally {
            link.unplug();
        }
        for (Object[] call : calls) {
            if (call[0].equals(ending)) return call;
        }
        return null;
    }

    /** The transaction's MAC payload for a card of the reader's type (PosConstants.CardReadType). */
    String payloadFor(int cardType) throws Exception {
        return (String) transact(new MposReaderStandIn.Card(cardType, "6228480000000000013", "2812", "220"), "onTransactionResult")[3];
    }

    @Test
    public void swipedCardGivesTheMagneticStripePayload() throws Exception {
        assertTrue(payloadFor(1).startsWith("FA00"));
    }

    @Test
    public void chipCardGivesTheChipPayload() throws Exception {
        assertTrue(payloadFor(2).startsWith("FB00"));
    }

    @Test
    public void readTimeoutGivesTheReadersTimeoutText() throws Exception {
        assertEquals("Timeout", transact(null, "onFailed")[2]);
    }
}
