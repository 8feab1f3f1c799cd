package app.crypto2;

import android.device.HashInput;

import org.bouncycastle.asn1.ASN1Primitive;

import org.bouncycastle.crypto.engines.RSABlindedEngine;

import androidx.annotation.NonNull;

import app.security2.RsaCipher;
import app.security2.SecurityCodec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import org.bouncycastle.crypto.InvalidCipherTextException;

import sdk.exceptions.ConfigException;
import sdk.exceptions.DeviceException;
import sdk.exceptions.PasswordException;
import sdk.exceptions.SdkException;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Certificate;

import util.Hex;

import org.bouncycastle.crypto.encodings.PKCS1Encoding;

/**
 * This class provide RSA crypto operations
 */
public class RsaProvider implements CryptoProvider {
    public RSAPrivateKey privateKey;

    public RsaProvider(RSAPrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Verify cryptography hash
     *
     * @param data       - Data that covered by hash
     * @param host       - Key that goes into the hash
     * @param actualHash - hash to compare with computed
     */
    @NonNull
    @Override
    public boolean verifyHash(String data, String host, String actualHash) {
        if (false == actualHash.equals(Hex.toHex(this.computeHash(data, host)))) {
            return false;
        }
        return true;
    }

    /**
     * Compute cryptography hash
     *
     * @param data - Data that covered by hash
     * @param host - Key that goes into the hash
     */
    @NonNull
    @Override
    public byte[] computeHash(String data, String host) {
        String s = HashInput.build(data, host);
        return SecurityCodec.hash(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sign data with the private key.
     *
     * @param data Data to sign
     */
    @NonNull
    @Override
    public byte[] sign(byte[] data) throws PasswordException, DeviceException {
        if (privateKey == null) {
            throw new PasswordException("Private key is null", 0);
        }

        PKCS1Encoding token = new PKCS1Encoding(new RSABlindedEngine());

        token.init(true, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
        try {
            return token.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException paddingError) {
            throw new DeviceException("Illegal block size/bad padding", 0);
        }
    }

    /**
     * Verify signature
     *
     * @param data        Unsigned data
     * @param signature   Digital signature
     * @param certificate Certificate bearing public key
     */
    @NonNull
    @Override
    public boolean verifySignature(byte[] data, byte[] signature, Certificate certificate)
            throws PasswordException, ConfigException {
        byte[] encrypted;
        SubjectPublicKeyInfo publicKeyInfo = certificate.getSubjectPublicKeyInfo();
        try {
            RSAPublicKey publicKey = RSAPublicKey.getInstance(ASN1Primitive.fromByteArray(publicKeyInfo.getPublicKeyData().getBytes()));
            encrypted = RsaCipher.encrypt(publicKey, signature);
        } catch (SdkException | IOException ex) {

            throw new ConfigException(ex.getMessage(), 0);
        }

        if (!Hex.toHex(encrypted).equals(Hex.toHex(data))) {
            throw new ConfigException("Подпись неверна", 0);
        }

        return true;
    }

    /**
     * Process data with the certificate's public key
     *
     * @param data        - Input data
     * @param certificate - certificate holding public key
     * @return processed data
     */
    @NonNull
    @Override
    public byte[] encrypt(byte[] data, Certificate certificate)
        throws PasswordException, DeviceException {
        byte[] decrypted;
        SubjectPublicKeyInfo publicKeyInfo = certificate.getSubjectPublicKeyInfo();

        try {
            RSAPublicKey publicKey = RSAPublicKey.getInstance(ASN1Primitive.fromByteArray(publicKeyInfo.getPublicKeyData().getBytes()));
            decrypted = RsaCipher.decrypt(publicKey, data);
        }
        catch (SdkException | IOException ex){
            throw new DeviceException(ex.getMessage(), 0);
        }
        return decrypted;
    }

    /**
     * Decrypt data with the private key
     *
     * @param data Data to be decrypted
     */
    @NonNull
    @Override
    public byte[] decrypt(byte[] data)
        throws PasswordException, ConfigException {
        byte[] decrypted;
        if (privateKey == null) {
            throw new PasswordException("Private key is null", 0);
        }
        PKCS1Encoding token = new PKCS1Encoding(new RSABlindedEngine());

        token.init(false, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
        try {
            decrypted = token.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException paddingError) {
            throw new ConfigException("Illegal block size/bad padding", 0);
        }

        return decrypted;
    }
}
