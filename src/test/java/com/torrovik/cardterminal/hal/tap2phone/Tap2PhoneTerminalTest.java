package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;

import com.sdk.common.logics.common.init.KeyValueStorage;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.tap2phonenative.hal.IsolatedService2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.cashbox2.ConfigKeys;
import app.storage.EncryptedPrefs;
import app.util.HexUtil;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

/**
 * The Tap2Phone terminal initialised as the SDK does it, its software key manager (keys kept
 * wrapped under the Android Keystore master key) and its on-screen PIN pad giving ISO-0 blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class Tap2PhoneTerminalTest {

    private static final byte[] KLK = HexUtil.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MPIN = HexUtil.hexToBytes("1111111111111111FFFFFFFFFFFFFFFF");
    private static final byte[] SPIN = HexUtil.hexToBytes("A1B2C3D4E5F60718293A4B5C6D7E8F90");

    private Context context;
    private AbstractTerminal terminal;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        freshProcess();
        // As the host app does it: select the terminal type, then initialise the HAL.
        TerminalFactory.getInstance().selectTerminal(TerminalType.TAP2PHONE);
        terminal = AbstractTerminal.getInstance();
        final Throwable[] error = {null};
        final boolean[] success = {false};
        terminal.init(context, new KeyValueStorage(0), new EncryptedPrefs(0), new InitCallback() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onError(Throwable th) {
                error[0] = th;
            }
        });
        assertNull(error[0]);
        assertTrue(success[0]);
    }

    /**
     * Robolectric keeps static fields between tests while each test has a new Application: the
     * process-wide singletons (terminal, key manager and its key handlers) are dropped, as in a new
     * app process.
     */
    static void freshProcess() throws Exception {
        TerminalFactory.getInstance().clearTerminal();
        String pkg = "com.torrovik.cardterminal.hal.tap2phone.cryptodevice.";
        for (String name : new String[]{"KeyManager", "TempKeyOperationHandler", "KLKKeyOperationHandler",
                "MMACKeyOperationHandler", "MPINKeyOperationHandler", "SPINKeyOperationHandler",
                "SymmetricKeyOperationHandler", "DKKeyOperationHandler", "AbstractSMACKeyOperationHandler"}) {
            java.lang.reflect.Field field = Class.forName(pkg + name).getDeclaredField("ourInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static byte[] tdes(int mode, byte[] key16, byte[] data) throws Exception {
        byte[] key = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] kcv(byte[] key16) throws Exception {
        return Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, key16, new byte[8]), 3);
    }

    @Test
    public void initialisedTerminalOffersTheSoftwareDevices() throws Exception {
        assertTrue(terminal instanceof Tap2PhoneTerminal);
        assertTrue(terminal.isInitialized());
        assertEquals("SOFTPOS", terminal.getModel());
        assertEquals("false", terminal.getPreferences().loadValue(context, ConfigKeys.INIT_FLAG));
        BaseCryptoDevice crypto = terminal.getCryptoDevice();
        assertEquals("3DES", ((BaseTap2PhoneCryptoDevice) crypto).getAlgType());
        // No DUKPT on the phone: the default operator answers disabled with no KSN.
        assertFalse(crypto.getDUKPTOperator().isEnableDUKPT());
        assertEquals(0, crypto.getDUKPTOperator().getKSN().length);
        assertFalse(terminal.getPrinter().isPaperMissing());
        assertFalse(terminal.getLED().hasLED());
        assertTrue(terminal.getIsolatedService().isAvailable());
        // The isolated service answers the same over its binder.
        assertTrue(IsolatedService2.Stub.asInterface(
                Robolectric.setupService(com.torrovik.tap2phonenative.hal.IsolatedService.class).onBind(null)).isRunning());
        // Update packages are handed to the installer through the app's FileProvider.
        assertEquals("content://com.integration.multihal.fileprovider/files/conffiles/aria.apk",
                terminal.getUriFromFileProvider(context, new java.io.File(context.getFilesDir(), "conffiles/aria.apk")).toString());
    }

    @Test
    public void keysAreRoutedByTypeAlongTheKeyChain() throws Exception {
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK.clone()));
        assertArrayEquals(kcv(KLK), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));

        // The master PIN key arrives encrypted under the KLK.
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(Cipher.ENCRYPT_MODE, KLK, MPIN)));
        assertArrayEquals(kcv(MPIN), keys.getKeyKcv(new KeyParams(KeyType.MPIN, null)));
        assertEquals(HexUtil.bytesToHex(kcv(MPIN)), keys.getKeyKcvStr(new KeyParams(KeyType.MPIN, null)));

        // Session MAC key under the master MAC key under the KLK: the MAC is the 3DES CBC-MAC of
        // the zero-padded data.
        byte[] mmac = HexUtil.hexToBytes("2222222222222222EEEEEEEEEEEEEEEE");
        byte[] smac = HexUtil.hexToBytes("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(Cipher.ENCRYPT_MODE, KLK, mmac)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(Cipher.ENCRYPT_MODE, mmac, smac)));
        byte[] message = "0200 4761739001010119 000000001000".getBytes();
        byte[] chain = new byte[8];
        byte[] padded = Arrays.copyOf(message, (message.length + 7) / 8 * 8);
        for (int i = 0; i < padded.length; i += 8) {
            byte[] block = Arrays.copyOfRange(padded, i, i + 8);
            chain = tdes(Cipher.ENCRYPT_MODE, smac, xor(chain, block));
        }
        assertEquals(HexUtil.bytesToHex(chain), keys.calcMACStr(new KeyParams(KeyType.SMAC, message)));

        // A symmetric key kept under its index encrypts and decrypts data (PKCS#7 padded).
        byte[] symmetric = HexUtil.hexToBytes("00112233445566778899AABBCCDDEEFF");
        keys.saveKey(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, symmetric, 2, false, true, null));
        byte[] secret = "card data".getBytes();
        byte[] sealed = keys.encrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, secret, 2, false, true, null));
        assertEquals(16, sealed.length);
        assertArrayEquals(secret, keys.decrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, sealed, 2, false, true, null)));

        try {
            keys.saveKey(new KeyParams(KeyType.DEFAULT, KLK.clone()));
            fail();
        } catch (CryptoDeviceException e) {
            assertEquals(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED, e.getErrorCode());
        }
        try {
            keys.getKeyKcv(new KeyParams(null, null));
            fail();
        } catch (CryptoDeviceException e) {
            assertEquals(CryptoDeviceErrors.KEY_TYPE_IS_NULL, e.getErrorCode());
        }
        try {
            keys.saveKey(new KeyParams(KeyType.TEMP, null));
            fail();
        } catch (CryptoDeviceException e) {
            assertEquals(CryptoDeviceErrors.KEY_DATA_IS_NULL, e.getErrorCode());
        }
    }

    private View[] registerPinPad(BaseOnlinePinEntryHandler handler) {
        String[] ids = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter"};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = new View(context);
            handler.addPinPadButton(ids[i], views[i]);
        }
        return views;
    }

    private byte[] enterPin(String pan, String pin) throws Exception {
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK.clone()));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(Cipher.ENCRYPT_MODE, KLK, MPIN)));
        BaseOnlinePinEntryHandler handler = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        View[] pad = registerPinPad(handler);
        // The session PIN key comes encrypted under the master PIN key.
        assertEquals(BaseOnlinePinEntryHandler.START_ONLINE_PIN_ENTRY_SUCCESS,
                handler.startOnlinePinEntry(pan, tdes(Cipher.ENCRYPT_MODE, MPIN, SPIN)));
        for (char digit : pin.toCharArray()) {
            pad[digit - '0'].performClick();
        }
        pad[11].performClick();
        byte[] block = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, handler.onlinePinEntered(block));
        handler.stopOnlinePinEntry();
        return block;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    @Test
    public void pinEntryGivesAnIso0BlockUnderTheSessionKey() throws Exception {
        byte[] block = enterPin("4761739001010119", "0012");
        byte[] clear = tdes(Cipher.DECRYPT_MODE, SPIN, block);
        // ISO 9564 format 0: PIN field 04 00 12 FF.. XOR PAN field 0000 + 12 digits before the check digit.
        byte[] panField = HexUtil.hexToBytes("0000173900101011");
        assertEquals("040012FFFFFFFFFF", HexUtil.bytesToHex(xor(clear, panField)).toUpperCase());
    }

    @Test
    public void pinOfTwelveDigitsKeepsItsLengthNibble() throws Exception {
        byte[] block = enterPin("5413330089020011", "123456789012");
        byte[] clear = tdes(Cipher.DECRYPT_MODE, SPIN, block);
        assertEquals("0C123456789012FF", HexUtil.bytesToHex(xor(clear, HexUtil.hexToBytes("0000333008902001"))).toUpperCase());
    }

    @Test
    public void backOnAnEmptyPinCancelsTheEntry() throws Exception {
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK.clone()));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(Cipher.ENCRYPT_MODE, KLK, MPIN)));
        BaseOnlinePinEntryHandler handler = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        View[] pad = registerPinPad(handler);
        final StringBuilder events = new StringBuilder();
        handler.setPinPadCallback(new PinPadCallback() {
            @Override public void onBackPressed() { events.append('B'); }
            @Override public void onCancelPressed() { events.append('X'); }
            @Override public void onClearPressed() { events.append('C'); }
            @Override public void onNumPressed() { events.append('N'); }
            @Override public void onOkPressed() { events.append('O'); }
        });
        handler.startOnlinePinEntry("4761739001010119", tdes(Cipher.ENCRYPT_MODE, MPIN, SPIN));
        pad[1].performClick();
        pad[2].performClick();
        pad[11].performClick(); // too short: ignored
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_ERROR_PROCESSING, handler.onlinePinEntered(new byte[8]));
        pad[10].performClick(); // clears the digits
        pad[10].performClick(); // on an empty PIN: cancel
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, handler.onlinePinEntered(new byte[8]));
        assertEquals("NNCX", events.toString());
        handler.stopOnlinePinEntry();
    }
}
