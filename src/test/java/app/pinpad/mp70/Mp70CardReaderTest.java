package app.pinpad.mp70;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import kotlin.Unit;
import mposreader.MposReaderStandIn;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MP70 pin pad's card reader over the reader stand-in as the link. */
@RunWith(RobolectricTestRunner.class)
public class Mp70CardReaderTest {
    final MposReaderStandIn reader = new MposReaderStandIn();

    Mp70CardReader cardReader(int cardType) {
        BaseCryptoDevice crypto = (BaseCryptoDevice) Proxy.newProxyInstance(BaseCryptoDevice.class.getClassLoader(),
                new Class<?>[]{BaseCryptoDevice.class}, (p, m, args) -> null);
        PinPadMP70 pinPad = PinPadMP70.getOrCreate(RuntimeEnvironment.getApplication(), crypto,
                connected -> Unit.INSTANCE, (pin, pan) -> pin);
        reader.connect("");
        ApduParser.channel = reader;
        ApduParser.stopFlag = false;
        reader.card = new MposReaderStandIn.Card(cardType, "6228480402564890018", "2512", "220");
        return new Mp70CardReader(pinPad);
    }

    @After
    public void tearDown() {
        DeviceApi.disconnect();
    }

    @Test
    public void aChipCardIsSeenWhenOnlyInsertIsEnabled() {
        Mp70CardReader cardReader = cardReader(2);
        cardReader.enable(false, true, false);
        assertTrue(cardReader.cardInserted());
    }

    @Test
    public void aContactlessCardIsSeenWhenOnlyTapIsEnabled() {
        Mp70CardReader cardReader = cardReader(3);
        cardReader.enable(false, false, true);
        assertTrue(cardReader.ctlsCardTapped());
    }

    @Test
    public void anApduTheReaderDoesNotAnswerIsAnError() {
        Mp70CardReader cardReader = cardReader(2);
        cardReader.enable(false, true, false);
        assertTrue(cardReader.cardInserted());
        DeviceApi.disconnect();
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        assertThrows(CardReaderException.class, () -> cardReader.exchangeAPDU(select));
    }

    @Test
    public void aChipCardOfAnEarlierSessionIsNotSeenInTheNext() {
        Mp70CardReader cardReader = cardReader(2);
        cardReader.enable(false, true, false);
        assertTrue(cardReader.cardInserted());
        reader.card = null;
        cardReader.enable(false, true, false);
        assertFalse(cardReader.cardInserted());
    }
}
