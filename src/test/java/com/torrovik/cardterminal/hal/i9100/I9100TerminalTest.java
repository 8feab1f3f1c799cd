package com.torrovik.cardterminal.hal.i9100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.device.IccManager;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.common.APDUCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import dordetix.TerminalFactory;
import dordetix.TerminalType;

/** The I9100 selected and initialized as TerminalFactory and AbstractTerminal.init do, reading a chip card. */
@RunWith(RobolectricTestRunner.class)
public class I9100TerminalTest extends TerminalTestBase {

    @Before
    public void setUp() throws Exception {
        // a fresh process: no MP70 pin pad left by an earlier start, with its init callback
        java.lang.reflect.Field pinPad = app.pinpad.mp70.PinPadMP70.class.getDeclaredField("instance");
        pinPad.setAccessible(true);
        pinPad.set(null, null);
        // the terminal's shared storage, where the printer keeps its font
        ShadowEnvironment.addExternalDir("sdcard");
        TerminalFactory.getInstance().clearTerminal();
    }

    @After
    public void tearDown() {
        IccManager.remove(0);
        TerminalFactory.getInstance().clearTerminal();
    }

    @Test
    public void selectInitAndReadChipCard() throws Exception {
        TerminalFactory.getInstance().selectTerminal(TerminalType.SELDERIX_I9100);
        AbstractTerminal terminal = initTerminal();
        if (initError != null) {
            throw new AssertionError(initError);
        }
        assertTrue(successes > 0);
        assertTrue(terminal instanceof I9100Terminal);
        assertTrue(terminal.isInitialized());

        BaseCardReader reader = terminal.getCardReader();
        IccManager.insert(0, new byte[]{0x3B, 0x02, 0x14, 0x50}, apdu ->
                apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x00, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00});
        reader.enable(false, true, false);
        assertTrue(reader.cardInserted());
        APDUCommand select = new APDUCommand();
        select.setCla((byte) 0x00);
        select.setIns((byte) 0xA4);
        select.setP1((byte) 0x04);
        select.setLc(2);
        select.setDataIn(new byte[]{0x3F, 0x00});
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals(0x00, select.getSwb());
        assertEquals(2, select.getDataOutLen());

        // a disabled reader no longer reports the card
        reader.disable();
        assertFalse(reader.cardInserted());
    }

    @Test
    public void everyInitReportsSuccessOnce() throws Exception {
        TerminalFactory.getInstance().selectTerminal(TerminalType.SELDERIX_I9100);
        initTerminal();
        assertEquals(1, successes);
        // the SDK initialized again in the same process
        initTerminal();
        assertEquals(2, successes);
    }
}
