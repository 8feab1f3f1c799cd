package com.torrovik.cardterminal.hal.n5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.common.APDUCommand;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dordetix.TerminalFactory;
import dordetix.TerminalType;

/** N5: the terminal selected by its type and initialised on the device engine, then a chip card read. */
@RunWith(RobolectricTestRunner.class)
public class N5TerminalTest extends TerminalTestBase {

    @After
    public void tearDown() {
        TerminalFactory.getInstance().clearTerminal();
    }

    @Test
    public void selectInitAndExchangeApduWithAChipCard() throws Exception {
        TerminalFactory.getInstance().selectTerminal(TerminalType.DORVOVAN_N5);
        assertTrue(AbstractTerminal.getInstance() instanceof N5Terminal);
        AbstractTerminal terminal = initTerminal();
        assertEquals(null, initError);
        assertEquals(1, successes);
        assertTrue(terminal.isInitialized());
        // the serial number the host messages carry (getSN): the device's own
        assertEquals("N5-0001", terminal.getSN());

        BaseCardReader reader = terminal.getCardReader();
        reader.enable(false, true, false);
        assertFalse(reader.cardInserted());
        Ddi.insertIcc(0, new Ddi.Card() {
            public byte[] atr() {
                return new byte[]{0x3B, 0x02, 0x14, 0x50};
            }

            public byte[] transmit(byte[] apdu) {
                return apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x00, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00};
            }

            public int sak() {
                return 0;
            }

            public char rfType() {
                return 0;
            }
        });
        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        select.setLc(2);
        select.setDataIn(new byte[]{0x3F, 0x00});
        reader.exchangeAPDU(select);
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals(2, select.getDataOutLen());
        reader.disable();
    }
}
