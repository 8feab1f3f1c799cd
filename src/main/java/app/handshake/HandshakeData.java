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
    public final AidLengthUtil treeStates;

    public HandshakeData(Builder builder) {
        super(true, builder.config.session.digest.getAlgorithmName());
        this.secretKeySeed = builder.secretKeySeed;
        this.secretKeyPrf = builder.secretKeyPrf;
        this.publicSeed = builder.publicSeed;
        this.root = builder.root;
        this.treeStates = builder.treeStates != null ? builder.treeStates : new AidLengthUtil();
    }

    public static final class Builder {
        final HandshakeOptions config;
        public byte[] secretKeySeed;
        public byte[] secretKeyPrf;
        public byte[] publicSeed;
        public byte[] root;
        AidLengthUtil treeStates;

        public Builder(HandshakeOptions config) {
            this.config = config;
        }

        public void setTreeStates(AidLengthUtil treeStates) {
            this.treeStates = treeStates;
        }
    }
}
