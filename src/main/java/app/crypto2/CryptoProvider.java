package app.crypto2;

import j.o0_2;

import sdk.exceptions.ConfigException;
import sdk.exceptions.DeviceException;
import sdk.exceptions.PasswordException;

import tx.o_2;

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
    @o0_2
    boolean verifyHash(String data, String secret, String actualHash);

    /**
     * Compute cryptography hash
     *
     * @param data - Data that covered by hash
     * @param secret - Secret that goes into the hash
     */
    @o0_2
    byte[] computeHash(String data, String secret);

    /**
     * Sign data with the private key.
     *
     * @param data Data to sign
     */
    @o0_2
    byte[] sign2(byte[] data)
        throws PasswordException, DeviceException;

    /**
     * Verify signature
     *
     * @param data Unsigned data
     * @param signature Digital signature
     * @param certificate Certificate bearing public key
     */
    @o0_2
    boolean verifySignature(byte[] data, byte[] signature, o_2 certificate)
        throws PasswordException, ConfigException;

    /**
     * Process data with the certificate's public key
     *
     * @param data Input data
     * @param certificate - certificate holding public key
     *
     * @return processed data
     */
    @o0_2
    byte[] encrypt2(byte[] data, o_2 certificate)
        throws PasswordException, DeviceException;

    /**
     * Decrypt data with the private key
     *
     * @param data Data to be decrypted
     */
    @o0_2
    byte[] decrypt(byte[] data)
        throws PasswordException, ConfigException;

}
