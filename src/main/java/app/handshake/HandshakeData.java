package app.handshake;

/**
 * Private key of the layered tree: secret key seed (randomA), secret PRF key (randomB), public
 * seed (randomC), the root (secretValue) and the tree states by layer.
 */
public final class HandshakeData extends NamedToken {

    public final byte[] randomA;
    public final byte[] randomB;
    public final byte[] randomC;
    public final byte[] secretValue;
    public final AidLengthUtil aid;

    public HandshakeData(Builder builder) {
        super(true, builder.config.session.digest.getAlgorithmName());
        this.randomA = builder.randomA;
        this.randomB = builder.randomB;
        this.randomC = builder.randomC;
        this.secretValue = builder.secretValue;
        this.aid = builder.aid != null ? builder.aid : new AidLengthUtil();
    }

    public static final class Builder {
        final HandshakeOptions config;
        public byte[] randomA;
        public byte[] randomB;
        public byte[] randomC;
        public byte[] secretValue;
        AidLengthUtil aid;

        public Builder(HandshakeOptions config) {
            this.config = config;
        }

        public void setAid(AidLengthUtil aid) {
            this.aid = aid;
        }
    }
}
