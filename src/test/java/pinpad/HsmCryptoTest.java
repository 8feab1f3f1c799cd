package pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xinguodu.ddiinterface.Ddi;

import keydao.KeyDbAccess;
import keyentity.KeySlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
}
