package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * N5: MIFARE Classic blocks (M1CardHandler) and DESFire applications, value files and AES
 * authentication (DesfireCard) on a card held to the N5 reader.
 */
@RunWith(RobolectricTestRunner.class)
public class N5ContactlessCardTest {

    /** A MIFARE Classic 1K at reader level: key A of every sector is FF..FF. */
    static class ClassicCard implements Ddi.Card {
        final byte[][] blocks = new byte[64][16];
        int authSector = -1;
        int pending;

        ClassicCard() {
            for (int s = 0; s < 16; s++) {
                Arrays.fill(blocks[s * 4 + 3], 0, 6, (byte) 0xFF);
            }
        }

        public byte[] atr() {
            return new byte[0];
        }

        public byte[] uid() {
            return new byte[]{1, 2, 3, 4};
        }

        public int sak() {
            return 0x08;
        }

        int value(int block) {
            return ByteBuffer.wrap(blocks[block], 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }

        public byte[] transmit(byte[] f) {
            int cmd = f[0] & 255, block = f[1] & 255;
            if (cmd == 0x60 || cmd == 0x61) {
                boolean ok = Arrays.equals(Arrays.copyOfRange(f, 2, 8), Arrays.copyOfRange(blocks[block / 4 * 4 + 3], cmd == 0x60 ? 0 : 10, cmd == 0x60 ? 6 : 16));
                authSector = ok ? block / 4 : -1;
                return new byte[]{(byte) (ok ? 0 : 4)};
            }
            if (authSector != block / 4) {
                return new byte[]{4};
            }
            switch (cmd) {
                case 0x30:
                    return blocks[block].clone();
                case 0xA0:
                    blocks[block] = Arrays.copyOfRange(f, 2, 18);
                    return new byte[]{0x0A};
                case 0xC1:
                case 0xC0:
                case 0xC2:
                    int v = ByteBuffer.wrap(f, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    pending = value(block) + (cmd == 0xC1 ? v : cmd == 0xC0 ? -v : 0);
                    return new byte[]{0x0A};
                case 0xB0:
                    ByteBuffer b = ByteBuffer.wrap(blocks[block]).order(ByteOrder.LITTLE_ENDIAN);
                    b.putInt(pending).putInt(~pending).putInt(pending);
                    return new byte[]{0x0A};
                default:
                    return new byte[]{4};
            }
        }
    }

    /** A DESFire card: applications with one value file each, AES key 0 all zeros. */
    static class DesfireChip implements Ddi.Card {
        final Map<Integer, Integer> values = new HashMap<>();
        final Map<Integer, Integer> committed = new HashMap<>();
        int app = -1;
        byte[] rndB;
        byte[] lastCipher;
        boolean authenticated;
        final SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");

        public byte[] atr() {
            return new byte[0];
        }

        public byte[] uid() {
            return new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        }

        byte[] aes(int mode, byte[] iv, byte[] data) {
            try {
                Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
                c.init(mode, key, new IvParameterSpec(iv));
                return c.doFinal(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public byte[] transmit(byte[] f) {
            int cmd = f[0] & 255;
            switch (cmd) {
                case 0x5A:
                    app = ((f[1] & 255) | (f[2] & 255) << 8 | (f[3] & 255) << 16);
                    authenticated = false;
                    return new byte[]{0};
                case 0xAA:
                    rndB = new byte[16];
                    new java.util.Random(7).nextBytes(rndB);
                    lastCipher = aes(Cipher.ENCRYPT_MODE, new byte[16], rndB);
                    return concat(new byte[]{(byte) 0xAF}, lastCipher);
                case 0xAF: {
                    byte[] ct = Arrays.copyOfRange(f, 1, f.length);
                    byte[] plain = aes(Cipher.DECRYPT_MODE, lastCipher, ct);
                    byte[] rotB = concat(Arrays.copyOfRange(rndB, 1, 16), new byte[]{rndB[0]});
                    if (!Arrays.equals(Arrays.copyOfRange(plain, 16, 32), rotB)) {
                        return new byte[]{(byte) 0xAE};
                    }
                    authenticated = true;
                    byte[] rotA = concat(Arrays.copyOfRange(plain, 1, 16), new byte[]{plain[0]});
                    return concat(new byte[]{0}, aes(Cipher.ENCRYPT_MODE, Arrays.copyOfRange(ct, 16, 32), rotA));
                }
                case 0x6C:
                    return concat(new byte[]{0}, le(committed.getOrDefault(app, 0)));
                case 0x0C:
                case 0xDC: {
                    if (!authenticated) {
                        return new byte[]{(byte) 0xAE};
                    }
                    int amount = ByteBuffer.wrap(f, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    int now = values.getOrDefault(app, committed.getOrDefault(app, 0)) + (cmd == 0x0C ? amount : -amount);
                    if (now < 0) {
                        return new byte[]{(byte) 0xBE};
                    }
                    values.put(app, now);
                    return new byte[]{0};
                }
                case 0xC7:
                    committed.putAll(values);
                    values.clear();
                    return new byte[]{0};
                default:
                    return new byte[]{0x1C};
            }
        }

        static byte[] le(int v) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
        }

        static byte[] concat(byte[] a, byte[] b) {
            byte[] r = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        }
    }

    @After
    public void tearDown() {
        Ddi.presentRf(null);
        Ddi.ddi_rf_poweroff();
    }

    private static void hold(Ddi.Card card) {
        Ddi.ddi_rf_open();
        Ddi.ddi_rf_poweron(0);
        Ddi.presentRf(card);
        Ddi.ddi_rf_activate();
    }

    private static RecordMeta auth(int block, byte[] key) {
        RecordMeta m = new RecordMeta();
        m.keyType = KeyType2.KEYTYPE_A;
        m.serialNo = "01020304";
        m.blockNo = block;
        m.key = key;
        return m;
    }

    @Test
    public void m1ValueBlockIsWrittenIncrementedAndCopied() {
        ClassicCard card = new ClassicCard();
        hold(card);
        M1CardHandler m1 = new M1CardHandler(RuntimeEnvironment.getApplication());
        byte[] keyA = new byte[6];
        Arrays.fill(keyA, (byte) 0xFF);
        assertEquals(0, m1.authenticate(auth(4, keyA)));

        BlockBuffer b = new BlockBuffer();
        b.blockNo = 4;
        b.setValue(100);
        assertEquals(0, m1.writeValue(b));
        b.operation = ValueOperation.INCREMENT;
        b.setValue(25);
        assertEquals(0, m1.operateValue(b));
        b.operation = ValueOperation.BACKUP;
        b.targetBlockNo = 5;
        assertEquals(0, m1.operateValue(b));

        BlockBuffer copy = new BlockBuffer();
        copy.blockNo = 5;
        assertEquals(0, m1.readValue(copy));
        assertEquals(125, copy.getValue());
        assertEquals(0, m1.readRaw(copy));
        assertArrayEquals(card.blocks[5], copy.getBuffer());
    }

    @Test
    public void m1WrongKeyAndBadInputAreRefused() {
        hold(new ClassicCard());
        M1CardHandler m1 = new M1CardHandler(RuntimeEnvironment.getApplication());
        assertEquals(-4, m1.authenticate(auth(4, new byte[6]))); // the card refuses the key
        BlockBuffer b = new BlockBuffer();
        b.blockNo = 4;
        assertEquals(-4, m1.readRaw(b)); // not authenticated: the card refuses
        b.blockNo = 256;
        assertEquals(-2, m1.readValue(b));
        // a raw block that is not in value format
        assertEquals(0, m1.authenticate(auth(8, new byte[]{-1, -1, -1, -1, -1, -1})));
        b.blockNo = 8;
        b.setBuffer(new byte[]{1, 2, 3});
        assertEquals(0, m1.writeRaw(b));
        assertEquals(-4, m1.readValue(b));
    }

    @Test
    public void desfireCreditNeedsAuthenticationAndCommit() {
        DesfireChip chip = new DesfireChip();
        hold(chip);
        DesfireCard card = new DesfireCard(RuntimeEnvironment.getApplication());
        assertArrayEquals(new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, card.getCardUid());
        assertEquals(0, card.selectApplication(new byte[]{1, 0, 0}));
        assertEquals(-3, card.credit((byte) 1, (byte) 0, 50)); // credit before authentication

        final byte[] rndA = new byte[16];
        Transform aes = new Transform() {
            byte[] last;

            public byte[] transformBlock(byte[] ekB, int length) {
                byte[] b = chip.aes(Cipher.DECRYPT_MODE, new byte[16], Arrays.copyOf(ekB, length));
                byte[] rotB = DesfireChip.concat(Arrays.copyOfRange(b, 1, 16), new byte[]{b[0]});
                last = chip.aes(Cipher.ENCRYPT_MODE, Arrays.copyOf(ekB, length), DesfireChip.concat(rndA, rotB));
                return last;
            }

            public int computeChecksum(byte[] answer, int length) {
                byte[] rotA = chip.aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(last, 16, 32), Arrays.copyOf(answer, length));
                return Arrays.equals(rotA, DesfireChip.concat(Arrays.copyOfRange(rndA, 1, 16), new byte[]{rndA[0]})) ? 0 : -1;
            }
        };
        assertEquals(0, card.authenticateAesStepwise((byte) 0, aes));
        assertEquals(0, card.credit((byte) 1, (byte) 0, 50));
        assertEquals(0, card.getValue((byte) 1, (byte) 0)); // not committed yet
        assertEquals(0, card.commitTransaction());
        assertEquals(50, card.getValue((byte) 1, (byte) 0));
        assertEquals(-3, card.debit((byte) 1, (byte) 0, 80)); // debit beyond the value
    }
}
