package app.handshake;

/**
 * A node of the tree: its height and its n-byte value.
 */
public final class SharedSecret {

    public final int height;

    public final byte[] value;

    public SharedSecret(int height, byte[] value) {
        this.height = height;
        this.value = value;
    }
}
