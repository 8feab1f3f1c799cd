package app.security2;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

import java.io.IOException;
import java.io.StringReader;

import sdk.exceptions.PasswordException;
import sdk.exceptions.SdkException;

/**
 * RSA (PKCS#1 v1.5) operations with a public key, and the reading of a PEM private key.
 */
public final class RsaCipher {

    private RsaCipher() {
    }

    /**
     * Reads the private key of a PEM text: "RSA PRIVATE KEY" (PKCS#1) or "PRIVATE KEY" (PKCS#8).
     */
    public static RSAPrivateKey parsePublicKey(String pem) throws PasswordException {
        if (pem == null || pem.isEmpty()) {
            throw new PasswordException("Private key is empty", 0);
        }
        try (PemReader reader = new PemReader(new StringReader(pem))) {
            PemObject object;
            while ((object = reader.readPemObject()) != null) {
                if ("RSA PRIVATE KEY".equals(object.getType())) {
                    return RSAPrivateKey.getInstance(ASN1Primitive.fromByteArray(object.getContent()));
                }
                if ("PRIVATE KEY".equals(object.getType())) {
                    return RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(object.getContent()).parsePrivateKey());
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new PasswordException("Cannot read private key: " + e.getMessage(), 0);
        }
        throw new PasswordException("No private key in PEM", 0);
    }

    /**
     * Opens a block made with the private key (a signature) and returns the data in it.
     */
    public static byte[] encrypt(RSAPublicKey publicKey, byte[] data) throws SdkException {
        return process(false, publicKey, data);
    }

    /**
     * Encrypts data for the holder of the private key.
     */
    public static byte[] decrypt(RSAPublicKey publicKey, byte[] data) throws SdkException {
        return process(true, publicKey, data);
    }

    private static byte[] process(boolean forEncryption, RSAPublicKey publicKey, byte[] data) throws SdkException {
        if (publicKey == null || data == null) {
            throw new SdkException("Public key or data is null", 0);
        }
        PKCS1Encoding cipher = new PKCS1Encoding(new RSABlindedEngine());
        cipher.init(forEncryption, new RSAKeyParameters(false, publicKey.getModulus(), publicKey.getPublicExponent()));
        try {
            return cipher.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new SdkException("Illegal block size/bad padding", 0);
        }
    }
}
