package app.handshake;

import org.bouncycastle.crypto.Digest;

/**
 * Parameters of the layered hash tree: its total height split over rounds (layers) of equal
 * height, each layer a tree of session parameters over the given digest.
 */
public final class HandshakeOptions {

    public final HandshakeSession session;

    public final int rounds;

    public HandshakeOptions(int height, int rounds, Digest digest) {
        this.rounds = rounds;
        this.session = new HandshakeSession(height / rounds, digest);
    }
}
