package com.torrovik.cardterminal.hal.p2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.common.APDUCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import paykernel.PayKernel;

@RunWith(RobolectricTestRunner.class)
public class P2TerminalTest extends TerminalTestBase {

    @Before
    public void setUp() {
        PayKernel.reset();
        InnerPrinterManager.SingletonContainer.instance.reset();
        AbstractTerminal.clearInstance();
    }

    @After
    public void tearDown() {
        AbstractTerminal.clearInstance();
        PayKernel.reset();
        InnerPrinterManager.SingletonContainer.instance.reset();
    }

    private AbstractTerminal selectAndInit() throws InterruptedException {
        // what TerminalFactory.selectTerminal(SUNMI_P2) does
        P2Terminal.getInstance();
        return initTerminal();
    }

    @Test
    public void selectInitReadCardsLoadKeysAndEnterPin() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        assertTrue(terminal instanceof P2Terminal);
        assertEquals(1, successes);
        assertTrue(terminal.isInitialized());
        assertEquals("P2-0001", terminal.getSN());

        // magnetic stripe
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(true, true, true);
        PayKernel.getInstance().readCardOpt.swipe(null, "4111111111111111=2912", null);
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4111111111111111=2912", new String(info.getTrack2()).trim());

        // chip card
        reader.enable(true, true, true);
        PayKernel.getInstance().readCardOpt.insert(apdu -> new byte[]{0x6F, 0x00, (byte) 0x90, 0x00});
        assertTrue(reader.cardInserted());
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        select.setLc(2);
        select.setDataIn(new byte[]{0x3F, 0x00});
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals(2, select.getDataOutLen());

        // keys: KLK in clear, MPIN under it, SPIN given with the PIN entry
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x11, 16);
        byte[] mpin = bytes(0x44, 16);
        byte[] spin = bytes(0x55, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        assertArrayEquals(Arrays.copyOf(tdes(klk, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(klk, mpin)));

        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        final int[] digits = new int[1];
        pin.setPinPadCallback(new com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback() {
            public void onBackPressed() {
            }

            public void onCancelPressed() {
            }

            public void onClearPressed() {
            }

            public void onNumPressed() {
                digits[0]++;
            }

            public void onOkPressed() {
            }
        });
        for (String key : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"}) {
            pin.addPinPadButton(key, new Button(context));
        }
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", tdes(mpin, spin)));
        PayKernel.getInstance().pinPadOpt.enterPin("1234");
        byte[] block = new byte[8];
        assertEquals(0, pin.onlinePinEntered(block));
        assertEquals(4, digits[0]);
        byte[] clear = {0x04, 0x12, 0x34 ^ 0x11, (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11)};
        assertArrayEquals(tdes(spin, clear), block);
    }

    @Test
    public void pinEntryAfterATimedOutOneWaitsForThePin() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x11, 16);
        byte[] mpin = bytes(0x44, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(klk, mpin)));
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        for (String key : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"}) {
            pin.addPinPadButton(key, new Button(context));
        }
        byte[] spin = tdes(mpin, bytes(0x55, 16));
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", spin));
        pin.interruptOnlinePinEntry();
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_TIMEOUT, pin.onlinePinEntered(new byte[8]));

        // the next entry is waiting for its PIN, not timed out already
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", spin));
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_ERROR_PROCESSING, pin.onlinePinEntered(new byte[8]));
    }

    @Test
    public void printSendsTheTextThroughThePrinterBuffer() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        terminal.getPrinter().print(context, "TOTAL 10.00\r\n");
        assertEquals("TOTAL 10.00\r\n", InnerPrinterManager.SingletonContainer.instance.service().printed.get(0));
    }

    @Test
    public void initFailsWhenThePayServiceIsMissing() throws Exception {
        PayKernel.installed = false;
        selectAndInit();
        assertEquals(0, successes);
        assertEquals("bindPaySDKService failed", initError.getMessage());
        assertFalse(AbstractTerminal.getInstance().isInitialized());
    }

    private static byte[] bytes(int seed, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (seed + i * 3);
        }
        return b;
    }
}
