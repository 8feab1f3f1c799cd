package app.handshake;

/**
 * Public key of the layered tree: the root (secretValue) and the public seed (randomC).
 */
public final class FinishedMessage extends NamedToken {

    public final byte[] secretValue;
    public final byte[] randomC;

    public FinishedMessage(Builder builder) {
        super(false, builder.config.session.digest.getAlgorithmName());
        this.secretValue = builder.secretValue;
        this.randomC = builder.randomC;
    }

    public static final class Builder {
        final HandshakeOptions config;
        public byte[] secretValue;
        public byte[] randomC;

        public Builder(HandshakeOptions config) {
            this.config = config;
        }
    }
}
