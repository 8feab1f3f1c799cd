package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PresentedCard;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.payment.TransactionIntent;
import callback.EventListener;
import callback.ResultListener;

/**
 * Card detection and the contact PBOC/EMV transaction through the PBOC binder, on the card
 * readers and EMV core of the POS SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PbocBinderTest extends BinderTestBase {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static class Detection implements ResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        int cardType;
        Intent data;
        Intent failure;

        @Override
        public void onDetected(int cardType, Intent data) {
            this.cardType = cardType;
            this.data = data;
            done.countDown();
        }

        @Override
        public void onFailed(Intent reason) {
            failure = reason;
            done.countDown();
        }
    }

    private static PresentedCard iccCard() {
        PresentedCard card = new PresentedCard(PresentedCard.ICC)
                .with(0x4F, hex("A000000333010101"))
                .with(0x50, "PBOC DEBIT".getBytes())
                .with(0x5A, hex("6222021234567890123F"))
                .with(0x57, hex("6222021234567890123D25122010000000000F"))
                .with(0x5F24, hex("251231"))
                .with(0x5F34, hex("01"))
                .with(0x82, hex("7C00"))
                .with(0x9F26, hex("1122334455667788"))
                .with(0x9F27, hex("80"))
                .with(0x9F36, hex("0001"));
        card.offlinePin = null;
        return card;
    }

    private static void idle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aSwipedCardIsReportedWithItsTrack2Data() throws Exception {
        PosCardReaderManager.present(PresentedCard.magnetic(null, "6222021234567890123=25122010000000000", null));
        Detection d = new Detection();
        services.getPboc().checkCards(true, true, false, false, 10, d);
        assertTrue(d.done.await(5, TimeUnit.SECONDS));
        assertEquals(258, d.cardType);
        assertNotNull(d.data);
        assertEquals("6222021234567890123", d.data.getStringExtra("pan"));
    }

    @Test
    public void noCardEndsTheDetectionWithTimeout() throws Exception {
        Detection d = new Detection();
        services.getPboc().checkCards(true, true, true, false, 1, d);
        assertTrue(d.done.await(5, TimeUnit.SECONDS));
        assertNotNull(d.failure);
    }

    @Test
    public void anInsertedCardRunsThePbocFlowThroughTheOnlineAuthorisation() throws Exception {
        PosEmvAppList aid = new PosEmvAppList();
        System.arraycopy(hex("A000000333010101"), 0, aid.AID, 0, 8);
        aid.AidLen = 8;
        aid.FloorLimit = 0;
        assertTrue(services.getPboc().updateAID(aid));
        PosCardReaderManager.present(iccCard());

        Detection d = new Detection();
        services.getPboc().checkCards(false, true, false, false, 10, d);
        assertTrue(d.done.await(5, TimeUnit.SECONDS));
        assertEquals(259, d.cardType);

        final List<String> events = new ArrayList<>();
        EventListener l = new EventListener() {
            @Override
            public void onEvent(int what, Object arg1, Object arg2) {
                events.add(what + (arg1 instanceof Intent ? "" : ":" + arg1));
            }
        };
        services.getPboc().startEmvProcess(258, new TransactionIntent().setAmount(1500).getIntent(), l);
        idle();
        // the application, then the card data read from the records
        assertEquals("[14:A000000333010101, 5]", events.toString());

        services.getPboc().confirmCardInfo();
        idle();
        // the card asks for an online authorisation (ARQC): the online data goes to the host
        assertEquals("7", events.get(events.size() - 1));

        Intent answer = new Intent();
        answer.putExtra("respCode", "00");
        answer.putExtra("authCode", "123456");
        services.getPboc().inputOnlineProcessResult(answer);
        idle();
        assertEquals("8:513", events.get(events.size() - 1));
        assertNotNull(PosEmvCoreManager.getDefault().EmvGetTlvData(0x5A));
    }

    /** A contactless card answering SELECT PPSE, SELECT AID, GPO (ARQC) and one READ RECORD. */
    private static PresentedCard contactlessCard() {
        PresentedCard card = new PresentedCard(PresentedCard.PICC);
        card.responder = apdu -> {
            String c = hexOf(apdu);
            if (c.startsWith("00A404000E325041592E5359532E444446303100")) {
                return hex("6F1E840E325041592E5359532E4444463031A50CBF0C0961074F05A000000003" + "9000");
            }
            if (c.startsWith("00A4040005A000000003")) {
                return hex("6F15" + "8405A000000003" + "A50C" + "5004564953419F38039F6604" + "9000");
            }
            if (c.startsWith("80A8")) {
                return hex("7730" + "82020000" + "940408010100" + "9F270180" + "9F2608A1B2C3D4E5F60718"
                        + "9F36020005" + "57104761739001010010D25122010000000F" + "9000");
            }
            if (c.startsWith("00B2010C")) {
                return hex("7010" + "5A084761739001010010" + "5F2403251231" + "9000");
            }
            return hex("6A82");
        };
        return card;
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void aTappedCardRunsTheContactlessKernelToTheOnlineRequest() throws Exception {
        PosCardReaderManager.present(contactlessCard());
        Detection d = new Detection();
        services.getPboc().checkCards(false, false, true, false, 10, d);
        assertTrue(d.done.await(5, TimeUnit.SECONDS));
        assertEquals(260, d.cardType);

        final CountDownLatch outcome = new CountDownLatch(1);
        final List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());
        final Intent[] result = new Intent[1];
        services.getPboc().startTransfer(0, new TransactionIntent().setAmount(1500).getIntent(), new EventListener() {
            @Override
            public void onEvent(int what, Object arg1, Object arg2) {
                events.add(what + ":" + arg1);
                if (what == 8) {
                    result[0] = (Intent) arg2;
                    outcome.countDown();
                }
            }
        });
        assertTrue(String.valueOf(events), outcome.await(10, TimeUnit.SECONDS));
        // E3 named the Visa kernel (2); the outcome is an online request with the card's data
        assertEquals("13:2", events.get(0));
        assertEquals("8:64257", events.get(events.size() - 1));
        assertEquals("4761739001010010", result[0].getStringExtra("PAN"));
    }
}
