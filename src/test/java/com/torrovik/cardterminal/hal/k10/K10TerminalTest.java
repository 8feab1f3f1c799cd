package com.torrovik.cardterminal.hal.k10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.TerminalTestBase;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.common.APDUCommand;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.cashbox2.AppSettings;
import devicemanager.DeviceManagerProvider;
import devicemanager.K10Devices;
import keystore.RemoteKeyLoader;

@RunWith(RobolectricTestRunner.class)
public class K10TerminalTest extends TerminalTestBase {

    @Before
    public void setUp() {
        K10Devices.reset();
        AbstractTerminal.clearInstance();
    }

    @After
    public void tearDown() {
        AbstractTerminal.clearInstance();
        K10Devices.reset();
    }

    private AbstractTerminal selectAndInit() throws InterruptedException {
        // what TerminalFactory.selectTerminal(CENTERM_K10) does
        K10Terminal.getInstance();
        return initTerminal();
    }

    @Test
    public void selectInitReadCardsLoadKeysAndEnterPin() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        assertTrue(terminal instanceof K10Terminal);
        assertEquals(1, successes);
        assertEquals("K10-0001", terminal.getSN());

        terminal.setDateTime(context, "261215", "213005");
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(K10Devices.get().settings.clockMillis);
        assertEquals(2026, set.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, set.get(Calendar.MONTH));
        assertEquals(21, set.get(Calendar.HOUR_OF_DAY));

        // magnetic stripe
        BaseCardReader reader = terminal.getCardReader();
        K10Devices.get().magCard.swipe(null, "4111111111111111=2912", null);
        reader.enable(true, true, true);
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4111111111111111=2912", new String(info.getTrack2()).trim());

        // chip card
        K10Devices.get().icCard.insert(new byte[]{0x3B, 0x00}, apdu -> new byte[]{0x6F, 0x00, (byte) 0x90, 0x00});
        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        select.setLc(2);
        select.setDataIn(new byte[]{0x3F, 0x00});
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals(2, select.getDataOutLen());

        // keys: KLK as transport key, MMAC under it, SMAC under MMAC; KCV and MAC from the pin pad
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] klk = bytes(0x11, 16);
        byte[] mmac = bytes(0x22, 16);
        byte[] smac = bytes(0x33, 16);
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        assertArrayEquals(Arrays.copyOf(tdes(klk, new byte[8]), 3), Arrays.copyOf(keys.getKeyKcv(new KeyParams(KeyType.KLK, null)), 3));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(klk, mmac)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(mmac, smac)));
        // the data key (READ_CARD) goes in beside the MAC key; the MAC stays the retail MAC under the SMAC
        keys.saveKey(new KeyParams(KeyType.DK, tdes(mmac, bytes(0x44, 16))));
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.MMAC, "0123456789ABCDEF".getBytes()));
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(smac, 0, 8, "DES"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
        byte[] chain = des.doFinal("0123456789ABCDEF".getBytes());
        Cipher k2 = Cipher.getInstance("DES/ECB/NoPadding");
        k2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(smac, 8, 8, "DES"));
        Cipher k1 = Cipher.getInstance("DES/ECB/NoPadding");
        k1.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(smac, 0, 8, "DES"));
        assertArrayEquals(k1.doFinal(k2.doFinal(chain, 8, 8)), mac);

        // online PIN: the SPIN comes with the entry, encrypted under the MMAC
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        final int[] ok = new int[1];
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
                ok[0]++;
            }
        });
        byte[] spin = bytes(0x55, 16);
        assertEquals(0, pin.startOnlinePinEntry("4111111111111111", tdes(mmac, spin)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(K10Devices.get().pinPad.isPinEntryRunning());
        K10Devices.get().pinPad.enterPin("1234");
        byte[] block = new byte[8];
        assertEquals(0, pin.onlinePinEntered(block));
        assertEquals(1, ok[0]);
        byte[] clear = {0x04, 0x12, 0x34 ^ 0x11, (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11), (byte) (0xFF ^ 0x11)};
        assertArrayEquals(tdes(spin, clear), block);
    }

    @Test
    public void theTerminalsOwnKeyIsKeptAndReadsBackWhateverItsPemLength() throws Exception {
        selectAndInit();
        AppSettings.tap2Phone = false; // as the SDK's init logic sets it for a K10
        RemoteKeyLoader rkl = new RemoteKeyLoader();
        PEMKeyPair pair;
        StringWriter pem;
        do {
            pair = rkl.generateClearKeyPair();
            pem = new StringWriter();
            try (PemWriter writer = new PemWriter(pem)) {
                writer.writeObject(new PemObject("PRIVATE KEY", pair.getPrivateKeyInfo().getEncoded()));
            }
        } while (pem.toString().length() % 8 == 0);
        rkl.savePrivateKey(context, pair.getPrivateKeyInfo());
        assertEquals(RSAPrivateKey.getInstance(pair.getPrivateKeyInfo().parsePrivateKey()), rkl.readPrivateKey(context));
    }

    @Test
    public void printSendsEveryLinePaddedTo32AndMapsPaperOut() throws Exception {
        AbstractTerminal terminal = selectAndInit();
        StringBuilder text = new StringBuilder("!TOTAL\r\n");
        for (int i = 2; i <= 130; i++) {
            text.append("L").append(i).append("\r\n");
        }
        terminal.getPrinter().print(context, text.toString());
        String[] lines = K10Devices.get().printer.printed.get(0).split("\n");
        assertEquals(130, lines.length);
        assertEquals("TOTAL                           ", lines[0]);
        assertEquals("L130", lines[129].trim());
        K10Devices.get().printer.status = 32;
        assertTrue(terminal.getPrinter().isPaperMissing());
        try {
            terminal.getPrinter().print(context, "A\r\n");
            org.junit.Assert.fail();
        } catch (com.torrovik.cardterminal.hal.exception.printer.PrintException e) {
            assertEquals(com.torrovik.cardterminal.hal.exception.printer.PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        }
    }

    @Test
    public void initReportsAMissingDeviceService() throws Exception {
        DeviceManagerProvider.installed = false;
        selectAndInit();
        assertEquals(0, successes);
        assertEquals("device manager service not found", initError.getMessage());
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
