package card.ktc;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import mposreader.MposReaderStandIn;

/**
 * The KTC secure-element API reads the card's data elements on the reader once the
 * cardholder's PIN is right, and a wrong PIN is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CardApiImplTest {

    @After
    public void tearDown() {
        ApduParser.channel = null;
        CardApiImpl.INSTANCE = null;
    }

    @Test
    public void readsTheCardInfoWithTheCardholdersPin() {
        MposReaderStandIn reader = new MposReaderStandIn();
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        reader.pin = "123456";
        reader.connect("reader");
        ApduParser.channel = reader;
        // a link of its own, as DeviceApi.connect leaves it: no stop left by an earlier session's disconnect
        DeviceApi.clear();
        CardApi api = CardApiImpl.getInstance(RuntimeEnvironment.getApplication());

        Map<?, ?> info = (Map<?, ?>) api.readCardInfo("123456", "5F245F34").get("respData");
        assertEquals("0", info.get("return"));
        assertEquals("5F24032812315F340101", info.get("ucpDestCardInfo"));
        assertEquals("1", ((Map<?, ?>) api.readCardInfo("654321", "5F245F34").get("respData")).get("return"));
    }
}
