package crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xinguodu.ddiinterface.Ddi;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

/**
 * N5: SM2 / SM3 keys and the PIN pad's RSA keys through DdiCryptoDevice.
 */
@RunWith(RobolectricTestRunner.class)
public class DdiCryptoDeviceTest {

    private final DdiCryptoDevice device = new DdiCryptoDevice(null);

    @Test
    public void sm2KeyPairSignsVerifiesAndEncrypts() {
        byte[] pub = new byte[64];
        byte[] priv = new byte[32];
        assertEquals(0, device.exportKeyPair(3, pub, priv));
        assertEquals(0, device.checkKey(3));

        byte[] z = device.computeIdHash(3, pub, "1234567812345678".getBytes());
        SM3Digest d = new SM3Digest();
        d.update(z, 0, z.length);
        d.update("pay 10.00".getBytes(), 0, 9);
        byte[] e = new byte[32];
        d.doFinal(e, 0);
        byte[] sign = device.sign(3, e, priv);
        assertEquals(0, device.verify(3, e, sign, pub));
        e[0] ^= 1;
        assertEquals(-1, device.verify(3, e, sign, pub));

        byte[] cipher = device.encrypt(3, "secret".getBytes());
        assertEquals(6 + 96, cipher.length);
        assertArrayEquals("secret".getBytes(), device.decrypt(3, cipher));

        assertEquals(0, device.deleteKey(3));
        assertEquals(-1, device.checkKey(3));
        assertNull(device.encrypt(3, "secret".getBytes()));
        assertEquals(-2, device.checkKey(16));
    }

    @Test
    public void hashSplitsLongMessagesIntoFirstMiddleAndLastParts() {
        for (int len : new int[]{1, 64, 100, 128, 192, 200, 256, 300}) {
            byte[] m = new byte[len];
            for (int i = 0; i < len; i++) {
                m[i] = (byte) (i * 7 + 1);
            }
            SM3Digest d = new SM3Digest();
            d.update(m, 0, len);
            byte[] want = new byte[32];
            d.doFinal(want, 0);
            assertArrayEquals("length " + len, want, device.hash(m));
        }
        assertNull(device.hash(new byte[0]));
    }

    @Test
    public void rsaKeyIsQueriedReadAndUsedOnlyAtItsIndexAndSize() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
        Ddi.rsaKeys.put(2, key);
        assertTrue(device.hasPinKey(2, 128, 3));
        assertFalse(device.hasPinKey(2, 256, 3));
        assertFalse(device.hasPinKey(5, 128, 3));

        byte[] pubData = device.getRsaData(2, 128, 3);
        assertEquals(key.getModulus(), new BigInteger(1, Arrays.copyOf(pubData, 128)));
        byte[] block = new byte[128];
        block[127] = 42;
        byte[] signed = device.calculateRsa(2, 128, 3, block, 128);
        assertEquals(BigInteger.valueOf(42), new BigInteger(1, signed).modPow(key.getPublicExponent(), key.getModulus()));
        assertNull(device.calculateRsa(2, 128, 3, block, 64));
    }

    @Test
    public void terminalInfoFallsBackToTheSerial() {
        TerminalInfo info = device.getTerminalInfo(0, null);
        assertEquals("04", info.getTerminalType());
        assertNotNull(info.getSerialNumber());
        assertNull(device.getTerminalInfo(0, new byte[5]));
    }
}
