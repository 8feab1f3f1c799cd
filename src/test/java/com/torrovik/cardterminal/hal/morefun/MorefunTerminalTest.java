package com.torrovik.cardterminal.hal.morefun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;

import com.morefun.ysdk.YsdkService;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.common.APDUCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import app.core.GlobalManager;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

@RunWith(RobolectricTestRunner.class)
public class MorefunTerminalTest extends TerminalTestBase {

    private static final String[] KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"};


    @Before
    public void setUp() {
        YsdkService.reset();
        TerminalFactory.getInstance().clearTerminal();
        GlobalManager.getInstance().getStore().setContext(context);
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
        // the YSDK service app, bound for action com.morefun.ysdk.service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(YsdkService.PACKAGE, YsdkService.PACKAGE + ".DeviceService"), YsdkService.get());
    }

    @After
    public void tearDown() {
        TerminalFactory.getInstance().clearTerminal();
        YsdkService.reset();
    }

    private AbstractTerminal selectAndInit() throws InterruptedException {
        TerminalFactory.getInstance().selectTerminal(TerminalType.MOREFUN);
        return initTerminal();
    }

    private static byte[] bytes(int seed, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (seed + i * 7);
        }
        return b;
    }

    @Test
    public void selectInitReadCardAndComputePinBlock() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        assertNull(initError);
        assertEquals(1, successes);
        assertTrue(terminal instanceof MorefunTerminal);
        assertTrue(terminal.isInitialized());
        assertEquals("MF919-00000001", terminal.getSN());
        // the reader logs in to the service
        assertEquals(Arrays.asList("00000000"), YsdkService.get().logins);

        // contact chip: the inserted card answers SELECT
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(true, true, true);
        YsdkService.get().insertCard(new byte[]{0x3B, 0x02, 0x14, 0x50}, apdu ->
                apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x00, (byte) 0x90, 0x00}
                        : apdu[1] == (byte) 0xB2 ? new byte[]{0x70, 0x00, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00});
        assertTrue(reader.cardInserted());
        // the first result ends every search
        assertFalse(YsdkService.get().magReader.isSearching());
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
        // the next command of the session reaches the card too
        APDUCommand readRecord = new APDUCommand();
        readRecord.setIns((byte) 0xB2);
        readRecord.setP1((byte) 0x01);
        readRecord.setP2((byte) 0x0C);
        assertEquals(0, reader.exchangeAPDU(readRecord));
        assertEquals((byte) 0x90, readRecord.getSwa());
        assertEquals(0x70, readRecord.getDataOut()[0]);
        assertEquals(0, reader.exchangeAPDU(readRecord));
        assertEquals((byte) 0x90, readRecord.getSwa());

        // contactless: a tapped card's session reaches the card for each command
        reader.disable();
        reader.enable(false, false, true);
        YsdkService.get().tapCard(new byte[]{0x3B, (byte) 0x80}, apdu ->
                apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x01, (byte) 0x90, 0x00}
                        : apdu[1] == (byte) 0xB2 ? new byte[]{0x70, 0x01, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00});
        assertTrue(reader.ctlsCardTapped());
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals(0x6F, select.getDataOut()[0]);
        for (int i = 0; i < 2; i++) {
            assertEquals(0, reader.exchangeAPDU(readRecord));
            assertEquals((byte) 0x90, readRecord.getSwa());
            assertEquals(0x70, readRecord.getDataOut()[0]);
        }

        // magnetic stripe
        reader.disable();
        reader.enable(true, false, false);
        assertTrue(YsdkService.get().magReader.swipe("B4111111111111111^TEST/CARD^2912", "4111111111111111=2912", null));
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4111111111111111=2912", new String(info.getTrack2()).trim());

        // the card is read: the buzzer beeps through the service's beeper
        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        assertEquals(Arrays.asList(1, 2), YsdkService.get().beeps);

        // keys: the KLK in the clear, the PIN master key under it; KCV from the pin pad
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x11, 16);
        byte[] mpin = bytes(0x44, 16);
        byte[] spin = bytes(0x55, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        assertArrayEquals(Arrays.copyOf(tdes(klk, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(klk, mpin)));
        assertArrayEquals(Arrays.copyOf(tdes(mpin, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.MPIN, null)));

        // online PIN: the session PIN key goes in under the master key, the pin pad gives the block
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        final int[] presses = new int[2];
        pin.setPinPadCallback(new PinPadCallback() {
            public void onBackPressed() {
            }

            public void onCancelPressed() {
                presses[1]++;
            }

            public void onClearPressed() {
            }

            public void onNumPressed() {
                presses[0]++;
            }

            public void onOkPressed() {
            }
        });
        for (String key : KEYS) {
            pin.addPinPadButton(key, new View(context));
        }
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", tdes(mpin, spin)));
        YsdkService.get().pinpad().enterPin("1234");
        byte[] block = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pin.onlinePinEntered(block));
        assertEquals(4, presses[0]);
        // ISO 9564 format 0: 04 1234 FF.. xor 0000 + 12 PAN digits before the check digit
        byte[] clear = {0x04, 0x12, 0x34 ^ 0x11, (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11)};
        assertArrayEquals(tdes(spin, clear), block);
        // the same block is handed to the EMV kernel
        assertArrayEquals(block, YsdkService.get().pinBlocksToKernel.get(0));
    }

    @Test
    public void cancelledPinEntryAndFormat() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x21, 16);
        byte[] mpin = bytes(0x31, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(klk, mpin)));
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        pin.setPinPadCallback(null);
        pin.startOnlinePinEntry("5413330089020011", tdes(mpin, bytes(0x41, 16)));
        YsdkService.get().pinpad().cancelPin();
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, pin.onlinePinEntered(new byte[8]));

        // format wipes the pin pad: no check value any more
        assertTrue(keys.format());
        assertEquals(0, keys.getKeyKcv(new KeyParams(KeyType.KLK, null)).length);
    }

    @Test
    public void printMarksBoldLinesAndStopsOnPaperOut() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        terminal.getPrinter().print(context, "!TOTAL\r\n#12.00\r\nTHANK YOU\r\n");
        assertEquals(Arrays.asList("**TOTAL**\n12.00\nTHANK YOU\n"), YsdkService.get().printer.printed);
        // the font the printer is told to use is the one the app ships (assets/roboto_mono.ttf)
        assertTrue(new File(YsdkService.get().printer.configs.get(0).getString("typefacePath")).length() > 0);

        YsdkService.get().printerStatus.status = -1005;
        try {
            terminal.getPrinter().print(context, "AGAIN\r\n");
            fail();
        } catch (PrintException e) {
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        }
        assertEquals(1, YsdkService.get().printer.printed.size());
    }

    @Test
    public void secondInitOnTheBoundServiceCallsBack() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        assertEquals(1, successes);
        // the main screen re-created: init again while the YSDK service is bound
        assertTrue(terminal == selectAndInit());
        assertEquals(2, successes);
        assertTrue(terminal.isInitialized());
    }

    @Test
    public void setDateTimeSetsTheDeviceClock() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        terminal.setDateTime(context, "261215", "213000");
        assertEquals("20261215213000", YsdkService.get().systemDatetime);
        // anything but two six-digit values is ignored
        terminal.setDateTime(context, "2612", "213000");
        assertEquals("20261215213000", YsdkService.get().systemDatetime);
    }
}
