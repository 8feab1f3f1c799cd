package asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An ASN.1 object identifier (BouncyCastle's ASN1ObjectIdentifier) that protocol.identifiers
 * builds from dotted text or as a branch under another identifier.
 */
public class ObjectIdentifier extends ASN1ObjectIdentifier {

    public ObjectIdentifier(String identifier) {
        super(identifier);
    }

    /** The identifier base.branch, e.g. 0.4.0.127.0.7 under "2.2.1" gives 0.4.0.127.0.7.2.2.1. */
    public ObjectIdentifier(ObjectIdentifier base, String branch) {
        super(base.getId() + "." + branch);
    }
}
