package app.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import smartcard.DdiCardSlot;

/**
 * N5: card search on the N5 reader (magnetic, contact, contactless) and APDUs to the card
 * found, through DdiCardReader and DdiCardSlot.
 */
@RunWith(RobolectricTestRunner.class)
public class DdiCardReaderTest {

    /** A payment card: answers SELECT with its FCI, anything else with 6D00. */
    static class PaymentCard implements Ddi.Card {
        final int sak;
        final char type;

        PaymentCard(int sak, char type) {
            this.sak = sak;
            this.type = type;
        }

        public byte[] atr() {
            return new byte[]{0x3B, 0x02, 0x14, 0x50};
        }

        public byte[] transmit(byte[] apdu) {
            if (apdu[1] == (byte) 0xA4) {
                return new byte[]{0x6F, 0x02, (byte) 0x84, 0x00, (byte) 0x90, 0x00};
            }
            return new byte[]{0x6D, 0x00};
        }

        public int sak() {
            return sak;
        }

        public char rfType() {
            return type;
        }
    }

    static class Result implements CardListener {
        final CountDownLatch done = new CountDownLatch(1);
        int code = 99;
        ReaderSession session;

        public void onCancel() {
        }

        public void onResult(int resultCode, ReaderSession sessionInfo) {
            code = resultCode;
            session = sessionInfo;
            done.countDown();
        }

        public void onPending() {
        }

        Result await() throws InterruptedException {
            assertTrue("no search result", done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    private static final byte[] SELECT_PPSE = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0E, '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1', 0x00};

    private final DdiCardReader reader = new DdiCardReader(RuntimeEnvironment.getApplication());

    private static HashSet<SlotType> slots(SlotType... types) {
        return new HashSet<>(Arrays.asList(types));
    }

    @After
    public void takeCardsAway() {
        reader.release();
        Ddi.insertIcc(0, null);
        Ddi.presentRf(null);
        Ddi.ddi_rf_close();
    }

    @Test
    public void contactCardIsFoundPoweredAndAnswersApdus() throws Exception {
        Ddi.insertIcc(0, new PaymentCard(0, 'A'));
        Result r = new Result();
        assertEquals(0, reader.beginTransaction(slots(SlotType.ICC1, SlotType.SWIPE), 5, r));
        assertEquals(0, r.await().code);
        assertEquals(SlotType.ICC1, r.session.slot);

        DdiCardSlot slot = new DdiCardSlot(RuntimeEnvironment.getApplication(), SlotType.ICC1);
        byte[] atr = new byte[64];
        assertTrue(slot.powerOn(atr));
        assertArrayEquals(new byte[]{4, 0x3B, 0x02, 0x14, 0x50}, Arrays.copyOf(atr, 5));
        byte[] fci = slot.exchangeApdu(SELECT_PPSE);
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, Arrays.copyOfRange(fci, fci.length - 2, fci.length));
        slot.close();
    }

    @Test
    public void aSearchOnAPsamSlotFindsTheCardInThatSlot() throws Exception {
        Ddi.insertIcc(1, new PaymentCard(0, 'A'));
        Result r = new Result();
        CardSearcher.getInstance().startSearch(slots(SlotType.PSAM1), 2, r);
        assertEquals(0, r.await().code);
        assertEquals(SlotType.PSAM1, r.session.slot);
        Ddi.insertIcc(1, null);
    }

    @Test
    public void swipedCardGivesPanExpiryServiceCodeAndChipFlag() throws Exception {
        Result r = new Result();
        assertEquals(0, reader.beginTransaction(slots(SlotType.SWIPE), 5, r));
        Ddi.swipe("B4761739001010010^CARDHOLDER/TEST^25122011143800000000",
                "4761739001010010=25122011143804400000", null);
        assertEquals(0, r.await().code);
        assertEquals(SlotType.SWIPE, r.session.slot);
        assertEquals("4761739001010010", r.session.getName());
        assertEquals("2512", r.session.getAts());
        assertEquals("201", r.session.getHwVersion());
        assertTrue(r.session.isFlag());
    }

    @Test
    public void contactlessCardIsTypedBySakAndAnswersApdus() throws Exception {
        Ddi.presentRf(new PaymentCard(0x20, 'A'));
        Result r = new Result();
        assertEquals(0, reader.beginTransaction(slots(SlotType.RF), 5, r));
        assertEquals(0, r.await().code);
        assertEquals(CardType.TYPE_A_CPU, r.session.cardType);

        DdiCardSlot slot = new DdiCardSlot(RuntimeEnvironment.getApplication(), SlotType.RF);
        assertTrue(slot.activate());
        assertEquals(0x90, slot.exchangeApdu(SELECT_PPSE)[4] & 0xFF);
        assertEquals(CardType.S50, cardTypeOf(new PaymentCard(0x08, 'A')));
    }

    private CardType cardTypeOf(Ddi.Card card) throws Exception {
        reader.release();
        Ddi.ddi_rf_close();
        Ddi.presentRf(card);
        Result r = new Result();
        reader.beginTransaction(slots(SlotType.RF), 5, r);
        return r.await().session.cardType;
    }

    @Test
    public void badRequestsAreRefusedAndANoCardSearchTimesOut() throws Exception {
        Result r = new Result();
        assertEquals(-2, reader.beginTransaction(slots(), 5, r));
        assertEquals(-2, reader.beginTransaction(slots(SlotType.PSAM1), 5, r));
        assertEquals(-2, reader.beginTransaction(slots(SlotType.ICC1), 5, null));

        assertEquals(0, reader.beginTransaction(slots(SlotType.ICC1), 1, r));
        assertEquals(-3, r.await().code);
        assertNull(r.session);
        assertNull(new DdiCardSlot(RuntimeEnvironment.getApplication(), SlotType.ICC1).exchangeApdu(SELECT_PPSE));
    }
}
