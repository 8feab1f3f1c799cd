package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * A DESFire application to create: AID (payload), key settings (type), number of keys (flags), key
 * algorithm (owner), whether an ISO file id (nonce) and a DF name (tag) are given.
 */
@Getter
@Setter
public class FrameHeader {
    private byte[] payload;
    private byte type;
    private byte flags;
    private KeyAlgorithm owner;
    private boolean ready;
    private boolean closed;
    private byte[] nonce;
    private byte[] tag;
}
