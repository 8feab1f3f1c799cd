package com.torrovik.cardterminal.hal.util;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Random;

/**
 * AES (FIPS-197) for the software PIN pad, computed with its tables, round keys and state kept in
 * HidingArrays, so the key schedule and the PIN data never lie in one plain array. The S-box has
 * tableSize (256) entries. Noise A fills the S-box, B the round keys, C the state, D the column
 * scratch, E the key bytes and G the cipher text.
 */
public class HidingAES {

    private final Random random;
    private final HidingArray<Integer> sbox;

    public HidingAES(int tableSize, Random random) {
        this.random = random;
        this.sbox = HidingArray.instance(HidingAES::generateNoiseA, tableSize).random(random).build();
        int p = 1;
        int q = 1;
        sbox.set(0, 0x63);
        // p runs through every non-zero field element (multiplied by 3 each step) while q holds
        // its inverse (divided by 3); the affine transform of q gives S(p).
        do {
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0) q ^= 0x09;
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            sbox.set(p, (x ^ 0x63) & 0xFF);
        } while (p != 1);
    }

    public static Integer generateNoiseA(Random random) {
        return random.nextInt(256);
    }

    public static Integer generateNoiseB(Random random) {
        return random.nextInt();
    }

    public static Byte generateNoiseC(Random random) {
        return (byte) random.nextInt(256);
    }

    public static Byte generateNoiseD(Random random) {
        return (byte) random.nextInt(256);
    }

    public static Byte generateNoiseE(Random random) {
        return (byte) random.nextInt(256);
    }

    public static Byte generateNoiseG(Random random) {
        return (byte) random.nextInt(256);
    }

    private static int rotl8(int x, int shift) {
        return ((x << shift) | (x >>> (8 - shift))) & 0xFF;
    }

    private static int xtime(int b) {
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    private int subWord(int w) {
        return (sbox.get((w >>> 24) & 0xFF) << 24) | (sbox.get((w >>> 16) & 0xFF) << 16)
                | (sbox.get((w >>> 8) & 0xFF) << 8) | sbox.get(w & 0xFF);
    }

    private HidingArray<Integer> expandKey(byte[] key) throws GeneralSecurityException {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new InvalidKeyException("AES key must be 16, 24 or 32 bytes");
        }
        HidingArray<Byte> keyBytes = HidingArray.instance(HidingAES::generateNoiseE, key.length).random(random).build();
        for (int i = 0; i < key.length; i++) {
            keyBytes.set(i, key[i]);
        }
        int nk = key.length / 4;
        int words = 4 * (nk + 7);
        HidingArray<Integer> w = HidingArray.instance(HidingAES::generateNoiseB, words).random(random).build();
        int rcon = 1;
        for (int i = 0; i < words; i++) {
            int word;
            if (i < nk) {
                word = ((keyBytes.get(4 * i) & 0xFF) << 24) | ((keyBytes.get(4 * i + 1) & 0xFF) << 16)
                        | ((keyBytes.get(4 * i + 2) & 0xFF) << 8) | (keyBytes.get(4 * i + 3) & 0xFF);
            } else {
                int temp = w.get(i - 1);
                if (i % nk == 0) {
                    temp = subWord((temp << 8) | (temp >>> 24)) ^ (rcon << 24);
                    rcon = xtime(rcon);
                } else if (nk > 6 && i % nk == 4) {
                    temp = subWord(temp);
                }
                word = w.get(i - nk) ^ temp;
            }
            w.set(i, word);
        }
        keyBytes.muddle();
        return w;
    }

    private void addRoundKey(HidingArray<Byte> state, HidingArray<Integer> w, int round) {
        for (int c = 0; c < 4; c++) {
            int word = w.get(round * 4 + c);
            for (int r = 0; r < 4; r++) {
                state.set(r + 4 * c, (byte) (state.get(r + 4 * c) ^ (word >>> (24 - 8 * r))));
            }
        }
    }

    private void subBytesShiftRows(HidingArray<Byte> state, HidingArray<Byte> column) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                column.set(c, (byte) (int) sbox.get(state.get(r + 4 * ((c + r) % 4)) & 0xFF));
            }
            for (int c = 0; c < 4; c++) {
                state.set(r + 4 * c, column.get(c));
            }
        }
    }

    private void mixColumns(HidingArray<Byte> state, HidingArray<Byte> column) {
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                column.set(r, state.get(r + 4 * c));
            }
            int a0 = column.get(0) & 0xFF;
            int a1 = column.get(1) & 0xFF;
            int a2 = column.get(2) & 0xFF;
            int a3 = column.get(3) & 0xFF;
            state.set(4 * c, (byte) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3));
            state.set(1 + 4 * c, (byte) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3));
            state.set(2 + 4 * c, (byte) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3));
            state.set(3 + 4 * c, (byte) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3)));
        }
    }

    /**
     * Encrypts the first length bytes of data (a multiple of 16) block by block in ECB mode. ECB
     * takes no IV, so iv is not used. The key bytes are overwritten with random bytes afterwards.
     */
    public byte[] encryptECB(HidingArray<Byte> data, int length, byte[] key, Integer iv) throws GeneralSecurityException {
        if (length % 16 != 0) {
            throw new GeneralSecurityException("AES ECB input must be a multiple of 16 bytes");
        }
        HidingArray<Integer> w = expandKey(key);
        random.nextBytes(key);
        int rounds = w.size() / 4 - 1;
        HidingArray<Byte> state = HidingArray.instance(HidingAES::generateNoiseC, 16).random(random).build();
        HidingArray<Byte> column = HidingArray.instance(HidingAES::generateNoiseD, 4).random(random).build();
        HidingArray<Byte> out = HidingArray.instance(HidingAES::generateNoiseG, length).random(random).build();
        for (int block = 0; block < length; block += 16) {
            for (int i = 0; i < 16; i++) {
                state.set(i, data.get(block + i));
            }
            addRoundKey(state, w, 0);
            for (int round = 1; round < rounds; round++) {
                subBytesShiftRows(state, column);
                mixColumns(state, column);
                addRoundKey(state, w, round);
            }
            subBytesShiftRows(state, column);
            addRoundKey(state, w, rounds);
            for (int i = 0; i < 16; i++) {
                out.set(block + i, state.get(i));
            }
        }
        state.muddle();
        column.muddle();
        w.muddle();
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = out.get(i);
        }
        out.muddle();
        return result;
    }
}
