package app.handshake;

/**
 * Public key of the layered tree: the root and the public seed.
 */
public final class FinishedMessage extends NamedToken {

    public final byte[] root;
    public final byte[] publicSeed;

    public FinishedMessage(Builder builder) {
        super(false, builder.config.session.digest.getAlgorithmName());
        this.root = builder.root;
        this.publicSeed = builder.publicSeed;
    }

    public static final class Builder {
        final HandshakeOptions config;
        public byte[] root;
        public byte[] publicSeed;

        public Builder(HandshakeOptions config) {
            this.config = config;
        }
    }
}
