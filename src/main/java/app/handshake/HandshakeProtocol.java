/*
 * Generates a handshake key pair through Bouncy Castle's key-pair generator interface. init
 * unpacks a HandshakeConfig into the options, the options' session and the random source.
 * generateKeyPair then gets a HandshakeData with three fresh random arrays from createState,
 * passes the public seed to the session transcript, and builds a KeySchedule for the top layer.
 * The schedule's secret becomes the root. The root goes into the private HandshakeData, with the
 * seeds, PRF and tree states, and into the public FinishedMessage, with the public seed. Byte
 * arrays are copied with XMSSUtil.cloneArray at each hand-off, so later holders share no buffers
 * with earlier ones.
 */
package app.handshake;

import java.security.SecureRandom;

import org.bouncycastle.pqc.crypto.xmss.XMSSUtil;

/**
 * generateKeyPair needs init to have run first, because config, state and random are all read there.
 */
public final class HandshakeProtocol implements org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator {
    /**
     * Set by init from the HandshakeConfig. generateKeyPair and createState read rounds and
     * session.size from it.
     */
    public HandshakeOptions config;

    /**
     * init sets this to config.session. generateKeyPair updates its transcript once per call and
     * hands it to the KeySchedule.
     */
    public HandshakeSession state;

    /**
     * Null until init runs. It is the source of all three random arrays in createState.
     */
    public SecureRandom random;

    public HandshakeProtocol() {
    }

    @Override
    public org.bouncycastle.crypto.AsymmetricCipherKeyPair generateKeyPair() {
        final HandshakeData.Builder builder = new HandshakeData.Builder(config);
        // The first HandshakeData only supplies its tree states. The random arrays come from createState.
        final HandshakeData data = createState(new HandshakeData(builder).treeStates);
        // Sized by the session's size, the same length as each random array that createState
        // fills.
        final byte[] salt = new byte[config.session.size];
        state.transcript().update(salt, XMSSUtil.cloneArray(data.publicSeed));
        // The schedule is keyed by the last layer index. For example, rounds = 4 gives topLayer =
        // 3.
        final int topLayer = config.rounds - 1;
        final HexUtils.Builder ctx = new HexUtils.Builder();
        ctx.index = topLayer;
        // The schedule receives copies of both seeds and an index built from topLayer, so it holds
        // no array that data also holds.
        final var schedule = new KeySchedule(state, XMSSUtil.cloneArray(data.publicSeed), XMSSUtil.cloneArray(data.secretKeySeed), ctx.build());
        final SharedSecret secret = schedule.secret;
        // Stores the schedule under topLayer in data's tree states, which are then given to the
        // final HandshakeData.
        data.treeStates.put(topLayer, schedule);
        final HandshakeData.Builder fBuilder = new HandshakeData.Builder(config);
        // Every array given to finalData is a fresh copy, so later changes to data's arrays do not
        // reach the private half.
        fBuilder.secretKeySeed = XMSSUtil.cloneArray(XMSSUtil.cloneArray(data.secretKeySeed));
        fBuilder.secretKeyPrf = XMSSUtil.cloneArray(XMSSUtil.cloneArray(data.secretKeyPrf));
        fBuilder.publicSeed = XMSSUtil.cloneArray(XMSSUtil.cloneArray(data.publicSeed));
        // The root is the schedule's secret value. The same value goes into the FinishedMessage
        // below, which ties the public and private halves together.
        fBuilder.root = XMSSUtil.cloneArray(XMSSUtil.cloneArray(secret.value));
        // data.treeStates already holds the schedule under topLayer from the put above.
        fBuilder.setTreeStates(data.treeStates);
        final HandshakeData finalData = new HandshakeData(fBuilder);
        final FinishedMessage.Builder finishedMessageBuilder = new FinishedMessage.Builder(config);
        finishedMessageBuilder.root = XMSSUtil.cloneArray(XMSSUtil.cloneArray(secret.value));
        finishedMessageBuilder.publicSeed = XMSSUtil.cloneArray(XMSSUtil.cloneArray(finalData.publicSeed));
        final FinishedMessage finishedMessage = new FinishedMessage(finishedMessageBuilder);
        // AsymmetricCipherKeyPair takes the public key first, so FinishedMessage is the public
        // half and finalData is the private half.
        return new org.bouncycastle.crypto.AsymmetricCipherKeyPair(finishedMessage, finalData);
    }

    @Override
    public void init(org.bouncycastle.crypto.KeyGenerationParameters config) {
        // Throws ClassCastException for any KeyGenerationParameters that is not a HandshakeConfig.
        final HandshakeConfig configs = (HandshakeConfig) config;
        // getRandom comes from the base KeyGenerationParameters, where HandshakeConfig's
        // constructor stored it.
        this.random = configs.getRandom();
        this.config = configs.config;
        this.state = this.config.session;
    }

    /**
     * Fills three arrays of session size from random, in order: the first becomes secretKeySeed,
     * the second secretKeyPrf and the third publicSeed. treeStates is attached as given. For
     * example, a size of 32 draws 32 bytes three times, 96 bytes in all.
     */
    public final HandshakeData createState(final AidLengthUtil treeStates) {
        final int size = config.session.size;
        byte[] bRandomA = new byte[size];
        random.nextBytes(bRandomA);
        byte[] bRandomB = new byte[size];
        random.nextBytes(bRandomB);
        byte[] bRandomC = new byte[size];
        random.nextBytes(bRandomC);
        final HandshakeData.Builder modelBuilder = new HandshakeData.Builder(config);
        modelBuilder.secretKeySeed = XMSSUtil.cloneArray(bRandomA);
        modelBuilder.secretKeyPrf = XMSSUtil.cloneArray(bRandomB);
        modelBuilder.publicSeed = XMSSUtil.cloneArray(bRandomC);
        modelBuilder.setTreeStates(treeStates);
        return new HandshakeData(modelBuilder);
    }

    public HandshakeProtocol(int i) {
    }
}
