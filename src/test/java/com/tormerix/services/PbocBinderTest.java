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
 * P3: card detection and the contact PBOC/EMV transaction through the PBOC binder, on the card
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
}
