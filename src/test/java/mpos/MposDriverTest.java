package mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.codec3.ByteUtil;
import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import config3.CardReader;
import config3.DeviceInitCallback;
import config3.PosDevice;
import mposreader.MposReaderStandIn;
import mposreader.ReaderOnBluetooth;

/**
 * MposDriver connects to the reader over Bluetooth, reports the device ready, and reads the
 * chip card in it through the device's card reader.
 */
@RunWith(RobolectricTestRunner.class)
public class MposDriverTest {

    @After
    public void tearDown() {
        DeviceApi.disconnect();
        ApduParser.channel = null;
    }

    @Test
    public void connectsAndReadsTheChipCard() {
        MposReaderStandIn reader = new MposReaderStandIn();
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        ReaderOnBluetooth link = new ReaderOnBluetooth(reader);
        final List<PosDevice> ready = new ArrayList<>();
        try {
            new MposDriver(RuntimeEnvironment.getApplication()).connect("88:1B:99:03:1C:BF", new DeviceInitCallback() {
                public void onSuccess() { }
                public void onFailure(String error) { }
                public void onDeviceReady(PosDevice device) { ready.add(device); }
            });
            assertEquals(1, ready.size());
            CardReader card = ready.get(0).getCardReader();
            assertTrue(card.isAvailable(0, 12));
            // the card's first data element: the account number (5A), padded with F
            assertEquals("5A0A6228480000000000013F", ByteUtil.toHexString(card.read(0, 12)));
        } finally {
            link.unplug();
        }
    }
}
