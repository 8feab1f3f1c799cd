/*
 * Carries HandshakeOptions along with the SecureRandom held by Bouncy Castle's
 * KeyGenerationParameters, so that HandshakeProtocol.init can unpack both.
 */
package app.handshake;

import java.security.SecureRandom;

public final class HandshakeConfig extends org.bouncycastle.crypto.KeyGenerationParameters {

    public HandshakeConfig(HandshakeOptions config, SecureRandom random) {
        // The -1 fills the base class's strength slot; HandshakeProtocol.init reads only the
        // random and the options.
        super(random, -1);
        this.config = config;
    }

    public final HandshakeOptions config;

    public HandshakeOptions getConfig() {
        return config;
    }

}
