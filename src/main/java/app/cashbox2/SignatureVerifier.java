/*
 * Checks an RSA signature over a message using SHA-256 with PKCS#1 v1.5 DigestInfo encoding, as
 * done by BouncyCastle's RSADigestSigner. Any failure, including a malformed key or a bad
 * signature, returns false instead of throwing.
 */
package app.cashbox2;

import java.io.IOException;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.crypto.digests.SHA256Digest;

public class SignatureVerifier {

    public static boolean verify(SubjectPublicKeyInfo publicKey, byte[] signature, byte[] message) {
        org.bouncycastle.crypto.signers.RSADigestSigner signer = new org.bouncycastle.crypto.signers.RSADigestSigner(new SHA256Digest());
        try {
            org.bouncycastle.asn1.pkcs.RSAPublicKey keyParameters;
            try {
                // The key's bit string is parsed as a PKCS#1 RSAPublicKey structure to get the
                // modulus and public exponent.
                keyParameters = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(publicKey.getPublicKeyData().getBytes()));
            } catch (IOException e) {
                e.printStackTrace();
                keyParameters = null;
            }
            // If parsing failed, keyParameters is null here, and the exception this raises is
            // caught below and turned into false.
            signer.init(false, new RSAKeyParameters(false, keyParameters.getModulus(), keyParameters.getPublicExponent()));

            signer.update(message, 0, message.length);
            if (!signer.verifySignature(signature))
                return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
