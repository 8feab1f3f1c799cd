package com.selderix.sdk.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.device.SEManager;
import android.os.Bundle;

import com.selderix.sdk.pinpad.listener.PinInputListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Selderix SDK pin pad of the I9100: master/session keys with check values and an online PIN block. */
@RunWith(RobolectricTestRunner.class)
public class PinPadProviderImplTest {
    private static final byte[] MASTER = h("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] PIN_KEY = h("11111111111111112222222222222222");

    static class Result implements PinInputListener {
        byte[] pinBlock;
        Integer error;
        boolean timedOut;
        int keys;

        @Override public void onInput(int len, int key) { keys++; }
        @Override public void onConfirm(byte[] pinBlock, boolean isNonPin) { this.pinBlock = pinBlock; }
        @Override public void onConfirm_dukpt(byte[] pinBlock, byte[] ksn) { }
        @Override public void onCancel() { }
        @Override public void onError(int errorCode) { error = errorCode; }
        @Override public void onTimeOut() { timedOut = true; }
    }

    private static Bundle pinRequest(int keyIndex) {
        Bundle b = new Bundle();
        b.putInt("PINKeyNo", keyIndex);
        b.putString("cardNo", "4761739001010119");
        b.putBoolean("onlinePin", true);
        return b;
    }

    @Test
    public void sessionKeyUnderMasterKeyGivesAnIso0PinBlock() throws Exception {
        PinPadProviderImpl pad = PinPadProviderImpl.getInstance();
        assertTrue(pad.loadMainKey(1, MASTER.clone(), Arrays.copyOf(des(MASTER, new byte[8], true), 4)));
        byte[] encrypted = des(MASTER, PIN_KEY, true);
        assertTrue(pad.loadWorkKey(2, 1, 5, encrypted, Arrays.copyOf(des(PIN_KEY, new byte[8], true), 4)));

        SEManager.enterPin("1234");
        Result r = new Result();
        pad.getPinBlockEx(pinRequest(5), r);

        assertEquals(4, r.keys);
        assertNull(r.error);
        byte[] block = des(PIN_KEY, h(new String(r.pinBlock)), false);
        // ISO 9564 format 0: the PIN field xor 0000 + the 12 PAN digits left of the check digit
        assertArrayEquals(h("041234FFFFFFFFFF"), xor(block, h("0000173900101011")));
    }

    @Test
    public void sessionKeyWithAWrongCheckValueIsRefused() throws Exception {
        PinPadProviderImpl pad = PinPadProviderImpl.getInstance();
        assertTrue(pad.loadMainKey(1, MASTER.clone(), null));
        assertFalse(pad.loadWorkKey(2, 1, 6, des(MASTER, PIN_KEY, true), h("00000000")));
        assertEquals(-1024, pad.getLastErrorCode());

        SEManager.enterPin("1234");
        Result r = new Result();
        pad.getPinBlockEx(pinRequest(6), r);
        assertNull(r.pinBlock);
        assertEquals(Integer.valueOf(-2), r.error);
    }

    @Test
    public void sessionMacKeyGivesTheX919Mac() throws Exception {
        PinPadProviderImpl pad = PinPadProviderImpl.getInstance();
        assertTrue(pad.loadMainKey(1, MASTER.clone(), null));
        byte[] macKey = h("33333333333333334444444444444444");
        assertTrue(pad.loadWorkKey(1, 1, 4, des(MASTER, macKey, true), null));
        byte[] data = "0123456789ABCDEFGH".getBytes();
        // ANSI X9.19 (the SMAC's mode 0x11): DES-CBC under the left half, the last block decrypted
        // with the right half and encrypted with the left
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(macKey, 0, 8, "DES"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
        byte[] chain = cbc.doFinal(Arrays.copyOf(data, 24));
        Cipher right = Cipher.getInstance("DES/ECB/NoPadding");
        right.init(Cipher.DECRYPT_MODE, new SecretKeySpec(macKey, 8, 8, "DES"));
        Cipher left = Cipher.getInstance("DES/ECB/NoPadding");
        left.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(macKey, 0, 8, "DES"));
        assertArrayEquals(left.doFinal(right.doFinal(chain, 16, 8)), pad.calcMAC(4, data, 0x11));
    }

    @Test
    public void macMode2GivesTheEncryptedBlock() throws Exception {
        PinPadProviderImpl pad = PinPadProviderImpl.getInstance();
        assertTrue(pad.loadMainKey(1, MASTER.clone(), null));
        byte[] macKey = h("33333333333333334444444444444444");
        assertTrue(pad.loadWorkKey(1, 1, 4, des(MASTER, macKey, true), null));
        byte[] data = "01234567".getBytes();
        assertArrayEquals(des(macKey, data, true), pad.calcMAC(4, data, 2));
    }

    @Test
    public void nobodyTypingEndsInATimeOut() {
        Result r = new Result();
        PinPadProviderImpl.getInstance().getPinBlockEx(pinRequest(5), r);
        assertTrue(r.timedOut);
        assertNull(r.pinBlock);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    private static byte[] des(byte[] key, byte[] data, boolean enc) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    static byte[] h(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
