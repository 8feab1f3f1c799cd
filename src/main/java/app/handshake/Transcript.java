package app.handshake;

import org.bouncycastle.crypto.Digest;

/**
 * One-time key chains of the tree's leaves (Winternitz parameter 16) and the keyed hash functions
 * of the tree: F, H and PRF are the digest of a typed n-byte prefix, the key and the message.
 */
public final class Transcript {

    private static final int W = 16;

    private final HandshakeSession session;

    /** Number of chains: the message digits (two per byte) and the checksum digits. */
    public final int len;

    private byte[] secretSeed;

    private byte[] publicSeed;

    Transcript(HandshakeSession session) {
        this.session = session;
        int len1 = 2 * session.size;
        int len2 = log2(len1 * (W - 1)) / log2(W) + 1;
        this.len = len1 + len2;
    }

    private static int log2(int value) {
        return 31 - Integer.numberOfLeadingZeros(value);
    }

    /**
     * Takes the secret seed the chains start from and the public seed their keys and masks come
     * from.
     */
    public void update(byte[] secretSeed, byte[] publicSeed) {
        this.secretSeed = secretSeed;
        this.publicSeed = publicSeed;
    }

    public byte[] publicSeed() {
        return publicSeed;
    }

    private byte[] hash(int type, byte[] key, byte[] message) {
        Digest digest = session.digest;
        byte[] prefix = new byte[session.size];
        prefix[prefix.length - 1] = (byte) type;
        digest.update(prefix, 0, prefix.length);
        digest.update(key, 0, key.length);
        digest.update(message, 0, message.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    byte[] f(byte[] key, byte[] message) {
        return hash(0, key, message);
    }

    byte[] h(byte[] key, byte[] message) {
        return hash(1, key, message);
    }

    byte[] prf(byte[] key, byte[] address) {
        return hash(3, key, address);
    }

    /** Secret key seed of the leaf at the address's OTS index, from the tree's secret seed. */
    public byte[] leafSecret(byte[] treeSecretSeed, HexUtils address) {
        HexUtils leaf = new HexUtils(address.layer, address.tree, HexUtils.OTS);
        leaf.a = address.a;
        return prf(treeSecretSeed, leaf.toBytes());
    }

    /** The chain ends of the leaf at the given address: each chain hashed W - 1 times. */
    public byte[][] publicKey(HexUtils address) {
        byte[][] ends = new byte[len][];
        for (int i = 0; i < len; i++) {
            HexUtils chain = address.copy();
            chain.b = i;
            byte[] x = prf(secretSeed, toBytes(i, 32));
            for (int step = 0; step < W - 1; step++) {
                chain.c = step;
                chain.keyAndMask = 0;
                byte[] key = prf(publicSeed, chain.toBytes());
                chain.keyAndMask = 1;
                byte[] mask = prf(publicSeed, chain.toBytes());
                for (int j = 0; j < x.length; j++) {
                    x[j] ^= mask[j];
                }
                x = f(key, x);
            }
            ends[i] = x;
        }
        return ends;
    }

    /** Hash of two nodes, each masked, keyed from the public seed at the given address. */
    public byte[] randomizeHash(byte[] left, byte[] right, HexUtils address) {
        HexUtils at = address.copy();
        at.keyAndMask = 0;
        byte[] key = prf(publicSeed, at.toBytes());
        at.keyAndMask = 1;
        byte[] mask0 = prf(publicSeed, at.toBytes());
        at.keyAndMask = 2;
        byte[] mask1 = prf(publicSeed, at.toBytes());
        int n = session.size;
        byte[] masked = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            masked[i] = (byte) (left[i] ^ mask0[i]);
            masked[i + n] = (byte) (right[i] ^ mask1[i]);
        }
        return h(key, masked);
    }

    static byte[] toBytes(long value, int size) {
        byte[] out = new byte[size];
        for (int i = size - 1; i >= 0 && value != 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }
}
