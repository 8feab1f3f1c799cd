package com.selderix.sdk.insertcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.device.IccManager;

import org.junit.After;
import org.junit.Test;

/** Selderix SDK chip reader of the I9100: power up a card and exchange an APDU; without a card nothing is powered. */
public class InsertCardHandlerImplTest {
    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};

    @After
    public void tearDown() throws Exception {
        InsertCardHandlerImpl.getInstance().powerDown((byte) 0);
        IccManager.remove(0);
    }

    @Test
    public void insertedCardIsPoweredAndAnswersWithDataAndStatus() throws Exception {
        IccManager.insert(0, ATR, apdu -> apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x00, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00});
        InsertCardHandlerImpl reader = InsertCardHandlerImpl.getInstance();

        byte[] atr = new byte[32];
        assertEquals(ATR.length, reader.powerUp((byte) 0, atr));
        assertArrayEquals(new byte[]{0x6F, 0x00, (byte) 0x90, 0x00},
                reader.exchangeApdu((byte) 0, new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x00}));
        assertArrayEquals(new byte[]{0x6D, 0x00}, reader.exchangeApdu((byte) 0, new byte[]{0x00, 0x00, 0x00, 0x00}));
    }

    @Test
    public void anExpectedLengthBelowTheReplyStillGivesTheReply() throws Exception {
        IccManager.insert(0, ATR, apdu -> new byte[]{(byte) 0x90, 0x00});
        InsertCardHandlerImpl reader = InsertCardHandlerImpl.getInstance();

        assertEquals(ATR.length, reader.powerUp((byte) 0, new byte[32]));
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, reader.exchangeApdu((byte) 0, new byte[]{0x00, 0x20, 0x00, (byte) 0x80}, 0));
    }

    @Test
    public void withoutACardPowerUpFailsAndNoApduIsSent() throws Exception {
        InsertCardHandlerImpl reader = InsertCardHandlerImpl.getInstance();

        assertEquals(-1, reader.powerUp((byte) 0, new byte[32]));
        assertNull(reader.exchangeApdu((byte) 0, new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x00}));
    }
}
