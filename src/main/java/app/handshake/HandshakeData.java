package app.handshake;

/**
 * Private key of the layered tree: the secret key seed, the secret PRF key, the public seed, the
 * root and the tree states by layer.
 */
public final class HandshakeData extends NamedToken {

    public final byte[] secretKeySeed;
    public final byte[] secretKeyPrf;
    public final byte[] publicSeed;
    public final byte[] root;
    public final AidLengthUtil aid;

    public HandshakeData(Builder builder) {
        super(true, builder.config.session.digest.getAlgorithmName());
        this.secretKeySeed = builder.secretKeySeed;
        this.secretKeyPrf = builder.secretKeyPrf;
        this.publicSeed = builder.publicSeed;
        this.root = builder.root;
        this.aid = builder.aid != null ? builder.aid : new AidLengthUtil();
    }

    public static final class Builder {
        final HandshakeOptions config;
        public byte[] secretKeySeed;
        public byte[] secretKeyPrf;
        public byte[] publicSeed;
        public byte[] root;
        AidLengthUtil aid;

        public Builder(HandshakeOptions config) {
            this.config = config;
        }

        public void setAid(AidLengthUtil aid) {
            this.aid = aid;
        }
    }
}
