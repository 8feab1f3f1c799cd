package app.crypto2;

import androidx.annotation.NonNull;

import sdk.exceptions.ConfigException;
import sdk.exceptions.DeviceException;
import sdk.exceptions.PasswordException;

import org.bouncycastle.asn1.x509.Certificate;

/**
 * Interface provides methods for signing/verifying data, encrypt/decrypt
 */
public interface CryptoProvider {

    /**
     * Verify cryptography hash
     *
     * @param data - Data that covered by hash
     * @param secret - Secret that goes into the hash
     * @param actualHash - hash to compare with computed
     */
    @NonNull
    boolean verifyHash(String data, String secret, String actualHash);

    /**
     * Compute cryptography hash
     *
     * @param data - Data that covered by hash
     * @param secret - Secret that goes into the hash
     */
    @NonNull
    byte[] computeHash(String data, String secret);

    /**
     * Sign data with the private key.
     *
     * @param data Data to sign
     */
    @NonNull
    byte[] sign(byte[] data)
        throws PasswordException, DeviceException;

    /**
     * Verify signature
     *
     * @param data Unsigned data
     * @param signature Digital signature
     * @param certificate Certificate bearing public key
     */
    @NonNull
    boolean verifySignature(byte[] data, byte[] signature, Certificate certificate)
        throws PasswordException, ConfigException;

    /**
     * Process data with the certificate's public key
     *
     * @param data Input data
     * @param certificate - certificate holding public key
     *
     * @return processed data
     */
    @NonNull
    byte[] encrypt(byte[] data, Certificate certificate)
        throws PasswordException, DeviceException;

    /**
     * Decrypt data with the private key
     *
     * @param data Data to be decrypted
     */
    @NonNull
    byte[] decrypt(byte[] data)
        throws PasswordException, ConfigException;

}
