package com.torrovik.cardterminal.hal.p2000l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PresentedCard;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.InstallPackageState;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.common.APDUCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.GlobalManager;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

/** The P2000L selected and initialized as TerminalFactory and AbstractTerminal.init do, reading a chip card. */
@RunWith(RobolectricTestRunner.class)
public class P2000LTerminalTest extends TerminalTestBase {

    @Before
    public void setUp() {
        PosCardReaderManager.removeAll();
        TerminalFactory.getInstance().clearTerminal();
        // the SDK's router, through which the readers find the application context
        GlobalManager.getInstance().getStore().setContext(context);
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
    }

    @After
    public void tearDown() {
        PosCardReaderManager.removeAll();
        TerminalFactory.getInstance().clearTerminal();
    }

    @Test
    public void selectInitWithoutP30AndReadChipCard() throws Exception {
        TerminalFactory.getInstance().selectTerminal(TerminalType.SMART_PEAK_P2000L);
        AbstractTerminal terminal = initTerminal();
        if (initError != null) {
            throw new AssertionError(initError);
        }
        assertEquals(1, successes);
        assertTrue(terminal instanceof P2000LTerminal);
        assertTrue(terminal.isInitialized());
        // no P30 answers: the terminal's own pin pad and readers are used
        assertTrue(terminal.getPinPad() instanceof PinPadEmpty);

        PresentedCard card = new PresentedCard(PresentedCard.ICC);
        card.atr = new byte[]{0x3B, 0x02, 0x14, 0x50};
        card.responder = apdu ->
                apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x00, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00};
        PosCardReaderManager.present(card);
        BaseCardReader reader = terminal.getCardReader();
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
        assertEquals(2, select.getDataOutLen());
        assertEquals(0x6F, select.getDataOut()[0]);
    }

    @Test
    public void failedInstallIsNotReportedAsSuccess() {
        // the installer's -100 (default failure) maps to FAILED
        assertNotEquals(InstallPackageState.SUCCESS.code(), InstallPackageState.FAILED.code());
        assertEquals(InstallPackageState.FAILED, InstallPackageState.lookup(InstallPackageState.FAILED.getValue()));
    }
}
