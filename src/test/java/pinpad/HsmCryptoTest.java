package pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;

import app.device2.DeviceFeature;
import comm.frame.Transport;
import keydao.KeyDbAccess;
import keyentity.KeySlot;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data encryption and DUKPT key injection of the built-in key store (HsmCrypto on Ddi).
 */
@RunWith(RobolectricTestRunner.class)
public class HsmCryptoTest {

    private final HsmCrypto crypto = new HsmCrypto();

    @Test
    public void sm4CbcDataLongerThanOneChunkDecryptsBack() {
        Ddi.workKeys.put(30, "0123456789ABCDEF".getBytes());
        KeySlot slot = new KeySlot(7, 7, 0);
        slot.setTdKeyIndex(30);
        new KeyDbAccess().save(slot);
        crypto.chunkedMode = true;
        crypto.cipherMode = CipherModeOwf.CBC;
        byte[] plain = new byte[1024];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) i;
        }

        byte[] cipher = crypto.cryptKeyIndex(7, KeyType2.TDKEY, plain, plain.length, CryptoDirection.ENCRYPT);
        assertArrayEquals(plain, crypto.cryptKeyIndex(7, KeyType2.TDKEY, cipher, cipher.length, CryptoDirection.DECRYPT));
    }

    @Test
    public void encryptDataOfOddLengthReturnsWholeBlocks() {
        Ddi.ddi_dukpt_inject((byte) 0, (byte) 4, 1, "0123456789ABCDEF".getBytes(), (byte) 16,
                new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0, 1}, (byte) 10);
        crypto.chunkedMode = true;

        byte[] enc = crypto.encryptData(4, MessageDirection.REQUEST, "12345".getBytes(), 5, CipherMode.ECB, null);
        assertArrayEquals(crypto.encryptData(4, MessageDirection.REQUEST, Arrays.copyOf("12345".getBytes(), 8), 8, CipherMode.ECB, null), enc);
    }

    @Test
    public void aesDukptKeyInjectsWithTenByteKsn() {
        crypto.ready = true;
        crypto.dukptAlgorithm = CipherAlgorithm2.AES;
        crypto.dukptKeyType = DukptAesKeyType.DUKPT_AES_MODE_KEY_TYPE_AES128;
        byte[] ksn = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 0x34, 0x56, 0, 1};

        assertEquals(0, crypto.verifyMac(2, DukptBaseKeyType.IPEK, "0123456789ABCDEF".getBytes(), 16, ksn));
    }

    /** A PIN pad built on a given transport signs over that transport, and its refusal comes back as the result. */
    @Test
    public void signDataOnAGivenTransportAsksThatTransport() {
        PinPad pad = new PinPad(new Transport() {
            @Override public int send(byte[] data, int len) { return len; }
            @Override public int read(byte[] buf, int len) { return 0; }
            @Override public int available() { return 7; }
            @Override public void reset() { }
            @Override public void close() { }
        });

        assertEquals(7, pad.signData("data", 1, (code, data) -> { }));
    }

    @After
    public void tearDown() {
        crypto.cancelPinInput();
        Ddi.pinKeys.clear();
        PinControl.events.clear();
        DeviceFeature.pinControl = false;
    }

    /** Runs a PIN entry of 4 digits and returns its result (1 while none came) and the keys it echoed. */
    private int enterPin(StringBuilder sent) throws InterruptedException {
        AtomicInteger result = new AtomicInteger(1);
        assertEquals(0, crypto.inputPin2(new int[]{4}, 30, new HsmCrypto.KeyInputListener() {
            @Override
            public void onInputResult2(int retCode) {
                result.set(retCode);
            }

            @Override
            public void onSendKey(byte key) {
                sent.append((char) key);
            }
        }));
        for (int i = 0; i < 150 && result.get() == 1; i++) {
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void keypadPinEntryReadsEveryKeyUntilConfirmedAtAnAllowedLength() throws Exception {
        for (char key : new char[]{'1', '2', '3', 13, '4', 13}) {
            Ddi.pinKeys.add(key);
        }
        StringBuilder sent = new StringBuilder();

        assertEquals(0, enterPin(sent));
        assertEquals("****", sent.toString());
    }

    @Test
    public void onScreenPinEntryReadsEveryKeyUntilConfirmedAtAnAllowedLength() throws Exception {
        DeviceFeature.pinControl = true;
        for (int event : new int[]{4, 4, 4, 2, 4, 2}) {
            PinControl.press(event);
        }
        StringBuilder sent = new StringBuilder();

        assertEquals(0, enterPin(sent));
        assertEquals("****", sent.toString());
    }
}
