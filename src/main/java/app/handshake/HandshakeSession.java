package app.handshake;

import org.bouncycastle.crypto.Digest;

/**
 * Parameters of one layer's tree: its height, the digest and its size in bytes (the length of
 * every seed and node), and the one-time key chains the leaves are made of.
 */
public final class HandshakeSession {

    public final int size;

    public final int height;

    public final Digest digest;

    private final Transcript transcript;

    public HandshakeSession(int height, Digest digest) {
        this.height = height;
        this.digest = digest;
        this.size = digest.getDigestSize();
        this.transcript = new Transcript(this);
    }

    public Transcript transcript() {
        return transcript;
    }
}
