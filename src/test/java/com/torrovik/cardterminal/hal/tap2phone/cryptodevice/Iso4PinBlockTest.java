package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.HexUtil;

/**
 * ISO 9564-1 format 4 (AES) PIN blocks of the software PIN pad: the PIN field is enciphered, XOR-ed
 * with the PAN field and enciphered again under the session PIN key, for long and short PANs.
 */
@RunWith(RobolectricTestRunner.class)
public class Iso4PinBlockTest {

    private static final byte[] SPIN = HexUtil.hexToBytes("00112233445566778899AABBCCDDEEFF");

    private Context context;
    private OnlinePinEntryHandlerAES handler;
    private View[] pad;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        // The session PIN key as the key manager stores it: wrapped under the keystore master key.
        BaseKeyManager keyManager = (BaseKeyManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseKeyManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("saveKey") && ((KeyParams) args[0]).getKeyType() == KeyType.SPIN) {
                        EncryptionUtils.saveKeyDirectly(context, ((KeyParams) args[0]).getData(), "SP");
                    }
                    return null;
                });
        handler = new OnlinePinEntryHandlerAES(context, keyManager, new SecureRandom(), AndroidCypherAES.getInstance());
        String[] ids = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter"};
        pad = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pad[i] = new View(context);
            handler.addPinPadButton(ids[i], pad[i]);
        }
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(SPIN, "AES"));
        return cipher.doFinal(data);
    }

    private String pinFieldOf(String pan, String pin, String panField) throws Exception {
        handler.startOnlinePinEntry(pan, SPIN.clone());
        for (char digit : pin.toCharArray()) {
            pad[digit - '0'].performClick();
        }
        byte[] block = handler.createPinBlock(pan);
        assertEquals(16, block.length);
        byte[] inner = aes(Cipher.DECRYPT_MODE, block);
        byte[] pans = HexUtil.hexToBytes(panField);
        for (int i = 0; i < 16; i++) inner[i] ^= pans[i];
        return HexUtil.bytesToHex(aes(Cipher.DECRYPT_MODE, inner)).toUpperCase();
    }

    @Test
    public void longPanGivesTheFormat4Block() throws Exception {
        String field = pinFieldOf("4761739001010119", "1234", "44761739001010119000000000000000");
        assertTrue(field, field.startsWith("441234AAAAAAAAAA"));
    }

    @Test
    public void shortPanIsRightJustifiedInTwelveDigits() throws Exception {
        String field = pinFieldOf("12345678901", "98765", "00123456789010000000000000000000");
        assertTrue(field, field.startsWith("4598765AAAAAAAAA"));
    }
}
