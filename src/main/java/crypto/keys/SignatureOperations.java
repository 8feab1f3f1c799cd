/*
 * Mirrors the operations of java.security.Signature. A caller initializes with a private key,
 * optionally with a SecureRandom, to sign, or with a public key or certificate to verify. It then
 * feeds data through the update overloads and calls sign or verify. getSigningKey, isInitialized
 * and getAlgorithm report the current state.
 */
package crypto.keys;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;

public interface SignatureOperations {
    PrivateKey getSigningKey();

    boolean isInitialized();

    String getAlgorithm();

    void initSign(PrivateKey privateKey) throws InvalidKeyException;

    void initSign(PrivateKey privateKey, SecureRandom secureRandom) throws InvalidKeyException;

    void initVerify(PublicKey publicKey) throws InvalidKeyException;

    void initVerify(Certificate certificate) throws InvalidKeyException;

    int sign(byte[] sigBuffer, int offset, int len) throws SignatureException;

    byte[] sign() throws SignatureException;

    void update(byte b) throws SignatureException;

    void update(ByteBuffer data) throws SignatureException;

    void update(byte[] data) throws SignatureException;

    void update(byte[] data, int off, int len) throws SignatureException;

    boolean verify(byte[] sigBytes) throws SignatureException;

    boolean verify(byte[] sigBytes, int offset, int length) throws SignatureException;
}
