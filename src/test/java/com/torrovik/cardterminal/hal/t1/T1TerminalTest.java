package com.torrovik.cardterminal.hal.t1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.topwise.cloudpos.aidl.TopwiseDevice;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.common.APDUCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class T1TerminalTest extends TerminalTestBase {

    @Before
    public void setUp() {
        TopwiseDevice.reset();
        AbstractTerminal.clearInstance();
        // the Topwise device service app, bound for its action
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(TopwiseDevice.ACTION).setPackage(TopwiseDevice.PACKAGE),
                new ComponentName(TopwiseDevice.PACKAGE, TopwiseDevice.PACKAGE + ".DeviceService"), TopwiseDevice.get());
    }

    @After
    public void tearDown() {
        AbstractTerminal.clearInstance();
        TopwiseDevice.reset();
    }

    private boolean selectAndInit() throws InterruptedException {
        // what TerminalFactory.selectTerminal(TOPWISE_T1) does
        T1Terminal.getInstance();
        initTerminal();
        return successes > 0 && initError == null;
    }

    @Test
    public void selectInitTapCardAndLoadKeys() throws Exception {
        assertTrue(selectAndInit());
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        assertTrue(terminal instanceof T1Terminal);
        assertEquals("T1-0001", terminal.getSN());

        // contactless card: tapped, reset, answers a SELECT
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(false, false, true);
        TopwiseDevice.get().rfCard.tap(new byte[]{1, 2, 3, 4}, apdu ->
                apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x01, 0x02, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00});
        assertTrue(reader.ctlsCardTapped());
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        select.setP1((byte) 0x04);
        select.setLc(2);
        select.setDataIn(new byte[]{0x3F, 0x00});
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals(3, select.getDataOutLen());

        // KLK as transport key, MMAC under it, KCVs from the pin pad
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x10, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        assertArrayEquals(Arrays.copyOf(tdes(klk, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        byte[] mmac = bytes(0x20, 16);
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(klk, mmac)));
        assertArrayEquals(Arrays.copyOf(tdes(mmac, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.MMAC, null)));

        // symmetric key: data encrypted and decrypted back on the pin pad
        keys.saveKey(new KeyParams(KeyType.SYMMETRIC, bytes(0x30, 16)));
        byte[] plain = "0123456789ABCDEF".getBytes();
        byte[] enc = keys.encrypt(new KeyParams(KeyType.SYMMETRIC, plain));
        assertFalse(Arrays.equals(plain, enc));
        assertArrayEquals(plain, keys.decrypt(new KeyParams(KeyType.SYMMETRIC, enc)));
    }

    @Test
    public void onlinePinEntryWaitsForTheKeypadWithoutHoldingTheMainThread() throws Exception {
        assertTrue(selectAndInit());
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x10, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        byte[] mpin = bytes(0x20, 16);
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(klk, mpin)));
        byte[] spin = bytes(0x30, 16);
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        pin.setPinPadCallback(new PinPadCallback() {
            public void onBackPressed() {
            }

            public void onCancelPressed() {
            }

            public void onClearPressed() {
            }

            public void onNumPressed() {
            }

            public void onOkPressed() {
            }
        });
        pin.clearButtons();
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", tdes(mpin, spin)));

        // the PIN screen registers its keys on the main thread once it is laid out
        final boolean[] registered = new boolean[1];
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String key : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"}) {
                pin.addPinPadButton(key, new View(context));
            }
            registered[0] = true;
        });
        // a main thread held for 2 s is interrupted, so a wait on it ends instead of hanging the run
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(2000);
                if (!registered[0]) {
                    main.interrupt();
                }
            } catch (InterruptedException e) {
                // the keys were registered in time
            }
        });
        watchdog.start();
        shadowOf(Looper.getMainLooper()).idle();
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        for (int i = 0; i < 100 && AidlPinpad.active == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(AidlPinpad.active);
        AidlPinpad.active.enterPin("1234");
        byte[] block = new byte[8];
        assertEquals(0, pin.onlinePinEntered(block));
        // ISO 9564 format 0: 04 1234 FF.. xor 0000 + 12 PAN digits before the check digit
        byte[] clear = {0x04, 0x12, 0x34 ^ 0x11, (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11)};
        assertArrayEquals(tdes(spin, clear), block);
    }

    @Test
    public void dukptKsnCountsUpAfterTikLoad() throws Exception {
        assertTrue(selectAndInit());
        com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator dukpt =
                AbstractTerminal.getInstance().getCryptoDevice().getDUKPTOperator();
        byte[] ksn = {(byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x00};
        dukpt.saveTIK(bytes(0x40, 16), ksn, null);
        assertArrayEquals(ksn, dukpt.getKSN());
        dukpt.increaseKSN();
        assertEquals("FFFF9876543210E00001", dukpt.getKSNStr());
    }

    @Test
    public void initFailsWithoutDeviceService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(TopwiseDevice.ACTION);
        assertFalse(selectAndInit());
        assertTrue(initError.getMessage().contains("DeviceService"));
    }

    @Test
    public void setDateTimeBroadcastsTheTimeAndIgnoresMalformedInput() throws Exception {
        assertTrue(selectAndInit());
        java.util.List<android.content.Intent> sent =
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        AbstractTerminal.getInstance().setDateTime(context, "26121", "213000");
        assertTrue(sent.isEmpty());
        AbstractTerminal.getInstance().setDateTime(context, "261215", "213005");
        assertEquals(1, sent.size());
        assertEquals("com.sfexpress.setSystemTime", sent.get(0).getAction());
        java.util.Calendar expected = java.util.Calendar.getInstance();
        expected.set(2026, 11, 15, 21, 30, 5);
        assertEquals(expected.getTimeInMillis() / 1000, sent.get(0).getLongExtra("system_time", 0) / 1000);
    }

    @Test
    public void printRendersEveryLinePaddedTo32() throws Exception {
        assertTrue(selectAndInit());
        StringBuilder text = new StringBuilder("!TOTAL\r\n");
        for (int i = 2; i <= 130; i++) {
            text.append("L").append(i).append("\r\n");
        }
        AbstractTerminal.getInstance().getPrinter().print(context, text.toString());
        String[] lines = TopwiseDevice.get().printer.printed.get(0).split("\n");
        assertEquals(130, lines.length);
        assertEquals("TOTAL                           ", lines[0]);
        assertEquals("L130", lines[129].trim());
        assertEquals(32, lines[129].length());
    }

    @Test(expected = com.torrovik.cardterminal.hal.exception.printer.PrintException.class)
    public void printReportsPaperOut() throws Exception {
        assertTrue(selectAndInit());
        TopwiseDevice.get().printer.state = 1;
        AbstractTerminal.getInstance().getPrinter().print(context, "A\r\n");
    }

    private static byte[] bytes(int seed, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (seed + i * 5);
        }
        return b;
    }
}
