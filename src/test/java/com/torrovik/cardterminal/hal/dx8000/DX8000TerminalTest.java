package com.torrovik.cardterminal.hal.dx8000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.APDUCommand;
import com.usdk.apiservice.aidl.UDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DX8000TerminalTest extends TerminalTestBase {

    @Before
    public void setUp() {
        UDeviceService.reset();
        AbstractTerminal.clearInstance();
        // the USDK service app, bound for action com.usdk.apiservice
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(UDeviceService.ACTION).setPackage(UDeviceService.PACKAGE),
                new ComponentName(UDeviceService.PACKAGE, UDeviceService.PACKAGE + ".DeviceService"), UDeviceService.get());
    }

    @After
    public void tearDown() {
        AbstractTerminal.clearInstance();
        UDeviceService.reset();
    }

    private AbstractTerminal selectAndInit() throws InterruptedException {
        // what TerminalFactory.selectTerminal(INGENICO_DX_8000) does
        DX8000Terminal.getInstance();
        return initTerminal();
    }

    @Test
    public void selectInitReadCardAndLoadKeys() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        assertTrue(terminal instanceof DX8000Terminal);
        assertEquals(1, successes);
        assertTrue(terminal.isInitialized());
        assertEquals("DX8000-0001", terminal.getSN());

        terminal.setDateTime(context, "261215", "213000");
        assertEquals("20261215213000", UDeviceService.get().deviceManager.systemDatetime);

        // magnetic stripe
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(true, true, false);
        UDeviceService.get().swipeCard("B4111111111111111^TEST/CARD^2912", "4111111111111111=2912", "");
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4111111111111111=2912", new String(info.getTrack2()).trim());

        // contact chip: SELECT answered by the card
        UDeviceService.get().insertCard(new byte[]{0x3B, 0x00}, apdu ->
                apdu[1] == (byte) 0xA4 ? new byte[]{0x6F, 0x00, (byte) 0x90, 0x00} : new byte[]{0x6D, 0x00});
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

        // key load: the KLK goes in under the first-level key, MMAC and SMAC under it; KCV and MAC from the pin pad
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x11, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        assertArrayEquals(Arrays.copyOf(tdes(klk, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));

        byte[] mmac = bytes(0x22, 16);
        byte[] smac = bytes(0x33, 16);
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(klk, mmac)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(mmac, smac)));
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.SMAC, "0123456789ABCDEF".getBytes()));
        assertEquals(8, mac.length);
        byte[] other = keys.calcMAC(new KeyParams(KeyType.SMAC, "0123456789ABCDEG".getBytes()));
        assertFalse(Arrays.equals(mac, other));

        // format wipes every slot
        assertTrue(keys.format());
        try {
            keys.getKeyKcv(new KeyParams(KeyType.KLK, null));
            fail();
        } catch (CryptoDeviceException expected) {
        }
    }

    @Test
    public void initReportsBindFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(UDeviceService.ACTION);
        selectAndInit();
        assertEquals(0, successes);
        assertTrue(initError instanceof IllegalStateException);
    }

    @Test
    public void setDateTimeIgnoresMalformedInput() throws Exception {
        selectAndInit();
        AbstractTerminal.getInstance().setDateTime(context, "2612", "213000");
        assertNull(UDeviceService.get().deviceManager.systemDatetime);
    }

    @Test
    public void serialBeepAndLed() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        com.torrovik.cardterminal.hal.BaseSerial serial = terminal.getSerial();
        serial.initPort(new com.torrovik.cardterminal.hal.BaseSerial.Port(
                com.torrovik.cardterminal.hal.BaseSerial.PortType.RS232, "/dev/ttyS0", 0));
        serial.initOpen(com.torrovik.cardterminal.hal.BaseSerial.BaudRate.BAUD_RATE_9600,
                com.torrovik.cardterminal.hal.BaseSerial.DataBits.DATA_BITS_8,
                com.torrovik.cardterminal.hal.BaseSerial.Parity.NO,
                com.torrovik.cardterminal.hal.BaseSerial.StopBits.STOP_BITS_1);
        serial.write(new byte[]{0x02, 0x41, 0x03});
        com.usdk.apiservice.aidl.serialport.USerialPort port = UDeviceService.get().getSerialPort("BASECOM0");
        assertArrayEquals(new byte[]{0x02, 0x41, 0x03}, port.written.toByteArray());
        port.feed(new byte[]{0x06, 0x07});
        assertArrayEquals(new byte[]{0x06}, serial.read(1000, 1));
        // the terminator ends the read before the size is reached
        port.feed(new byte[]{0x10, 0x03});
        byte[] upToEtx = serial.read(1000, 64, bytes -> bytes[bytes.length - 1] == 0x03);
        assertArrayEquals(new byte[]{0x07, 0x10, 0x03}, upToEtx);
        try {
            serial.read(-1, 1);
            fail();
        } catch (com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException expected) {
        }

        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        assertEquals(2, UDeviceService.get().beeper.beeps.size());

        terminal.getLED().controlLED(com.torrovik.cardterminal.hal.BaseLED.LED_TYPE.LED_CTLS_2,
                com.torrovik.cardterminal.hal.BaseLED.LED_COLOR.LED_GREEN);
        assertTrue(UDeviceService.get().getLed("USERCARD").lit.contains(2));
        terminal.getLED().controlLED(com.torrovik.cardterminal.hal.BaseLED.LED_TYPE.LED_CTLS_2,
                com.torrovik.cardterminal.hal.BaseLED.LED_COLOR.LED_OFF);
        assertFalse(UDeviceService.get().getLed("USERCARD").lit.contains(2));
    }

    private static final String[] KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"};

    @Test
    public void onlinePinEntryGivesIsoFormat0BlockOrCancel() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x11, 16);
        byte[] mpin = bytes(0x44, 16);
        byte[] spin = bytes(0x55, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(klk, mpin)));

        com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler pin =
                terminal.getCryptoDevice().getOnlinePinEntryHandler();
        final int[] presses = new int[2];
        pin.setPinPadCallback(new com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback() {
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
            pin.addPinPadButton(key, new android.view.View(context));
        }
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", tdes(mpin, spin)));
        com.usdk.apiservice.aidl.pinpad.UPinpad.active.enterPin("1234");
        byte[] block = new byte[8];
        assertEquals(0, pin.onlinePinEntered(block));
        assertEquals(4, presses[0]);
        // ISO 9564 format 0: 04 1234 FF.. xor 0000 + 12 PAN digits before the check digit
        byte[] clear = {0x04, 0x12, 0x34 ^ 0x11, (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11)};
        assertArrayEquals(tdes(spin, clear), block);

        for (String key : KEYS) {
            pin.addPinPadButton(key, new android.view.View(context));
        }
        pin.startOnlinePinEntry("4111111111111111", tdes(mpin, spin));
        com.usdk.apiservice.aidl.pinpad.UPinpad.active.cancelPin();
        assertEquals(11008, pin.onlinePinEntered(new byte[8]));
        assertEquals(1, presses[1]);
    }

    private void fontInPlace() throws Exception {
        java.io.File dir = new java.io.File(context.getFilesDir(), "conffiles");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "cour.ttf").toPath(), new byte[]{1});
        // the host's external storage, where the font is moved to
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        app.storage2.FilesUtils.getStorageDir().mkdirs();
    }

    @Test
    public void printPadsLinesMarksBoldAndPrintsPast128Lines() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        fontInPlace();
        StringBuilder text = new StringBuilder("!TOTAL\r\n");
        for (int i = 2; i <= 130; i++) {
            text.append("L").append(i).append("\r\n");
        }
        terminal.getPrinter().print(context, text.toString());
        String printed = UDeviceService.get().printer.printed.get(0);
        String[] lines = printed.split("\n");
        assertEquals(130, lines.length);
        assertEquals("TOTAL" + "                           ", lines[0]);
        assertEquals(32, lines[129].length());
        assertEquals("L130", lines[129].trim());
    }

    @Test
    public void printReportsPaperOut() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        fontInPlace();
        UDeviceService.get().printer.status = 240;
        assertTrue(terminal.getPrinter().isPaperMissing());
        try {
            terminal.getPrinter().print(context, "A\r\n");
            fail();
        } catch (com.torrovik.cardterminal.hal.exception.printer.PrintException e) {
            assertEquals(com.torrovik.cardterminal.hal.exception.printer.PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        }
    }

    @Test
    public void printPrintsALastLineWithoutLineBreak() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        fontInPlace();
        terminal.getPrinter().print(context, "A\r\nTOTAL");
        String[] lines = UDeviceService.get().printer.printed.get(0).split("\n");
        assertEquals(2, lines.length);
        assertEquals("TOTAL", lines[1].trim());
    }

    @Test
    public void printReportsAnyOtherPrinterErrorAsBroken() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        fontInPlace();
        UDeviceService.get().printer.status = 225;
        try {
            terminal.getPrinter().print(context, "A\r\n");
            fail();
        } catch (com.torrovik.cardterminal.hal.exception.printer.PrintException e) {
            assertEquals(com.torrovik.cardterminal.hal.exception.printer.PrinterErrors.ERROR_PRINTER_IS_BROKEN, e.getErrorCode());
        }
    }

    private static byte[] bytes(int seed, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (seed + i * 7);
        }
        return b;
    }
}
