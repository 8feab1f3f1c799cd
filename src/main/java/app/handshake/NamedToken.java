/*
 * A Bouncy Castle asymmetric key parameter that also carries a name string. forId is passed to the
 * base private-key flag.
 */
package app.handshake;

public class NamedToken extends org.bouncycastle.crypto.params.AsymmetricKeyParameter {
    public NamedToken(boolean forId, String name) {
        super(forId);
        this.name = name;
    }

    public final String name;

    public String getName() {
        return name;
    }
}
