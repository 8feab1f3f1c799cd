package cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import mposreader.MposReaderStandIn;

/**
 * A card swiped on the reader comes back with its account, expiry, service code and tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSwiperTest {

    @After
    public void tearDown() {
        DeviceApi.disconnect();
        ApduParser.channel = null;
    }

    @Test
    public void swipedCardGivesItsTracks() {
        MposReaderStandIn reader = new MposReaderStandIn();
        reader.card = new MposReaderStandIn.Card(1, "6228480000000000013", "2812", "220");
        ApduParser.channel = reader;
        DeviceApi.connect("reader");
        SwipeResult result = new CardSwiper(null).startSwipe(1250, PosConstants.TransactionType.FUNC_SALE, 30, true);
        assertTrue(String.valueOf(result.error), result.magStripeCard);
        assertEquals("6228480000000000013", result.account);
        assertEquals("2812", result.validity);
        assertEquals("220", result.serviceCode);
        assertTrue(result.track2, result.track2.startsWith("6228480000000000013D2812220"));
    }
}
