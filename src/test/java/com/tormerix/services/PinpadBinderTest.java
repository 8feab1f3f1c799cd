package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pos.sdk.security.PosSecurityManager;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import listener.PinpadListener;

/**
 * Key injection with KCV, KCV read-back and online PIN entry through the PIN pad binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PinpadBinderTest extends BinderTestBase {

    private static final String TMK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String TPK = "1111111111111111AAAAAAAAAAAAAAAA";

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] des3(int mode, String key, byte[] data) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(hex(key), 0, k, 0, 16);
        System.arraycopy(hex(key), 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    private static class Recorder implements PinpadListener {
        final List<String> events = new ArrayList<>();
        byte[] pinBlock;

        @Override
        public void onPinpadShow(byte[] layout) {
            events.add("show");
        }

        @Override
        public void onInput(int count, int extra) {
            events.add("input " + count);
        }

        @Override
        public void onConfirm(byte[] pinBlock, boolean verified) {
            events.add("confirm " + (pinBlock == null ? null : new String(pinBlock)) + " " + verified);
            this.pinBlock = pinBlock;
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onError(int code) {
            events.add("error " + code);
        }
    }

    @Test
    public void keysLoadUnderTheMasterKeyAndTheOnlinePinBlockIsIso0UnderThePinKey() throws Exception {
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadMainKeyByArea(1, 1, TMK));
        String tpkCipher = hex(des3(Cipher.ENCRYPT_MODE, TMK, hex(TPK)));
        String kcv = hex(des3(Cipher.ENCRYPT_MODE, TPK, new byte[8])).substring(0, 8);
        assertTrue(pinpad.loadPinKeyByArea(1, 1, tpkCipher, kcv));
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, TPK, new byte[8])), pinpad.getPinKeyKcvStringByArea(1, 1));
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, TPK, new byte[8])), pinpad.calcKcvForWorkKeyByArea(1, 1, 1));

        Recorder listener = new Recorder();
        pinpad.setOnPinInputListener(listener);
        pinpad.inputOnlinePinByArea(1, 1, 30, "6222021234567890123", new byte[]{4, 5, 6});
        PosSecurityManager.getDefault().enterPin("1234");
        ShadowLooper.idleMainLooper();

        // ISO 9564 format 0: 04 1234 FF..  XOR 0000 + 12 PAN digits left of the check digit
        byte[] clear = hex("041234FFFFFFFFFF");
        String acct = "6222021234567890123";
        String twelve = acct.substring(acct.length() - 13, acct.length() - 1);
        byte[] pan = hex("0000" + twelve);
        for (int i = 0; i < 8; i++) {
            clear[i] ^= pan[i];
        }
        String expected = hex(des3(Cipher.ENCRYPT_MODE, TPK, clear));
        assertEquals(1, listener.events.size());
        assertEquals("confirm " + expected + " false", listener.events.get(0));
    }

    @Test
    public void aWrongKcvOrAMissingMasterKeyLoadsNothing() throws Exception {
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadMainKeyByArea(2, 7, TMK));
        String tpkCipher = hex(des3(Cipher.ENCRYPT_MODE, TMK, hex(TPK)));
        assertFalse(pinpad.loadPinKeyByArea(2, 7, tpkCipher, "00000000"));
        assertFalse(pinpad.loadPinKeyByArea(3, 9, tpkCipher, null));
        assertNull(pinpad.getPinKeyKcvStringByArea(3, 9));
        // a master key without a PIN key: PIN entry is refused for the missing PIN key
        assertTrue(pinpad.loadMainKeyByArea(3, 9, TMK));
        try {
            pinpad.inputOnlinePinByArea(3, 9, 30, "6222021234567890123", new byte[]{4});
            throw new AssertionError("PIN entry without a PIN key");
        } catch (Exception e) {
            assertEquals("Load TPK failure", e.getMessage());
        }
    }

    @Test
    public void theMasterKeyKcvOfAnAreaWithoutAMasterKeyIsNull() throws Exception {
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadMainKeyByArea(6, 1, TMK));
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, TMK, new byte[8])), pinpad.getMainKeyKcvStringByArea(6, 1));
        assertNull(pinpad.getMainKeyKcvStringByArea(7, 1));
    }

    @Test
    public void aCancelledPinEntryReportsCancel() throws Exception {
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadMainKeyByArea(1, 2, TMK));
        assertTrue(pinpad.loadPinKeyByArea(1, 2, hex(des3(Cipher.ENCRYPT_MODE, TMK, hex(TPK))), null));
        Recorder listener = new Recorder();
        pinpad.setOnPinInputListener(listener);
        pinpad.inputOnlinePinByArea(1, 2, 30, "6222021234567890123", new byte[]{4});
        PosSecurityManager.getDefault().PedCancelPinBlock();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", listener.events.get(listener.events.size() - 1));
    }

    @Test
    public void theDukptInitialKeyIsDerivedFromTheBdkAsInAnsiX924() throws Exception {
        // ANSI X9.24 test key: BDK 0123..3210, KSN FFFF9876543210E00001
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadDukptTIKByBDK(1, hex("0123456789ABCDEFFEDCBA9876543210"), hex("FFFF9876543210E00001")));
        com.pos.sdk.utils.PosByteArray kcv = new com.pos.sdk.utils.PosByteArray();
        assertEquals(0, PosSecurityManager.getDefault().PedGetKcv(21, 1, null, kcv));
        String ipek = "6AC292FAA1315B4D858AB3A3D7D5933A";
        assertEquals(hex(des3(Cipher.ENCRYPT_MODE, ipek, new byte[8])).substring(0, 8), hex(kcv.buffer));

        // transaction key of counter 1 (one NRKGP step, computed apart with javax.crypto): 042666B4...D0397BC9;
        // PIN 1234, PAN 4012345678909 under its PIN variant give X9.24's 1B9C1845EB993A7A
        Recorder listener = new Recorder();
        pinpad.setOnPinInputListener(listener);
        pinpad.inputOnlinePinDukpt(1, 0, 30, "4012345678909", new byte[]{4});
        PosSecurityManager.getDefault().enterPin("1234");
        ShadowLooper.idleMainLooper();
        assertEquals("1B9C1845EB993A7AFFFF9876543210E00001", hex(listener.pinBlock));
        // MAC variant, ANSI X9.19; data variant encrypted under itself, then 3DES
        byte[] data = "4012345678909D98".getBytes();
        com.pos.sdk.utils.PosByteArray out = new com.pos.sdk.utils.PosByteArray();
        com.pos.sdk.utils.PosByteArray ksn = new com.pos.sdk.utils.PosByteArray();
        assertEquals(0, pinpad.calMacForDukpt(1, 1, data, out, ksn));
        assertEquals("47409484E0246F09", hex(out.buffer));
        assertEquals(0, pinpad.calDesForDukpt(1, 1, null, 16, data, out, ksn));
        assertEquals("FC0D53B7EA1FDA9ED06B9FE305E350CA", hex(out.buffer));
        assertEquals("FFFF9876543210E00001", hex(ksn.buffer));
    }

    @Test
    public void aKeyWhoseOwnerListLacksThisAppRefusesPinEntry() throws Exception {
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadMainKeyByArea(4, 3, TMK));
        assertTrue(pinpad.loadPinKeyByArea(4, 3, hex(des3(Cipher.ENCRYPT_MODE, TMK, hex(TPK))), null));
        assertTrue(pinpad.OwnerPermission(4, 3, 3));
        String self = app.getPackageName();
        assertTrue(pinpad.addKeyOwner(4, 3, 3, "other.payment.app"));
        assertTrue(pinpad.deleteKeyOwner(4, 3, 3, self));
        assertFalse(pinpad.OwnerPermission(4, 3, 3));
        try {
            pinpad.inputOnlinePinByArea(4, 3, 30, "6222021234567890123", new byte[]{4});
            throw new AssertionError("PIN entry started for a foreign key");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("owner"));
        }
    }

    @Test
    public void aTamperAlarmWipesTheStoredKeyCopies() throws Exception {
        PinpadBinder pinpad = services.getPinpad();
        assertTrue(pinpad.loadMainKeyByArea(5, 1, TMK));
        assertTrue(java.util.Arrays.toString(PosSecurityManager.getDefault().PedListKeyEntry("")).contains("TMK"));
        android.content.Intent alarm = new android.content.Intent("com.pos.action.HW_SENSOR_TRIGGERED");
        alarm.putExtra("state", 1);
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();
        for (String entry : PosSecurityManager.getDefault().PedListKeyEntry("")) {
            assertFalse(entry, entry.contains("TMK"));
        }
    }
}
