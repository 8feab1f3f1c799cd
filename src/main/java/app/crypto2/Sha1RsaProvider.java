package app.crypto2;

import aw.e0_2;

import az.c1_2;

import j.o0_2;

import app.security2.RsaCipher;
import app.security2.SecurityCodec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import text.StrJoiner;

import jx.a0_2;
import jx.y_2;

import lz.e2_2;

import pz.w_2;

import ry.z_2;

import sdk.exceptions.ConfigException;
import sdk.exceptions.DeviceException;
import sdk.exceptions.PasswordException;
import sdk.exceptions.SdkException;

import tx.e1_2;
import tx.o_2;

import util.Hex;

import xy.c0_2;

import zy.c_2;

/**
 * This class provide SHA1 RSA crypto operations
 */
public class Sha1RsaProvider extends RsaProvider {
    public static final String signatureAlgorithm = "SHA1withRSA";
    public static final String securityProvider = "BC";

    public Sha1RsaProvider(y_2 privateKey) {
        super(privateKey);
    }

    public Sha1RsaProvider(y_2 privateKey, int b) {
        super(privateKey);
    }

    /**
     * Compute cryptography hash
     *
     * @param data - Data that covered by hash
     * @param host - Key that goes into the hash
     */
    @o0_2
    @Override
    public byte[] computeHash(String data, String host) {
        String str = StrJoiner.of(data).append(Hex.toHex(host.getBytes(StandardCharsets.UTF_8))).toString();
        return SecurityCodec.hash(Hex.fromHex(str));
    }

    /**
     * Verify signature
     *
     * @param data        Unsigned data
     * @param signature   Digital signature
     * @param certificate Certificate bearing public key
     */
    @o0_2
    @Override
    public boolean verifySignature(byte[] data, byte[] signature, o_2 certificate)
        throws PasswordException, ConfigException{
        boolean verifyStatus;
        e1_2 x509CertificateStructure = certificate.G();

        try {
            a0_2 publicKey = a0_2.x(e0_2.C(x509CertificateStructure.B().H()));
            w_2 asymmetricBlockCipher = new w_2(new c0_2());
            asymmetricBlockCipher.a(false, new e2_2(false, publicKey.y(), publicKey.z()));
            asymmetricBlockCipher.update(data, 0, data.length);
            verifyStatus = asymmetricBlockCipher.b(signature);

        } catch (IOException ex) {
            throw new ConfigException(ex.getMessage(), 0);
        }
        if (!verifyStatus) {
            throw new ConfigException("Подпись неверна", 0);
        }
        return verifyStatus;
    }

    /**
     * Process data with the certificate's public key
     *
     * @param data        - Input data
     * @param certificate - certificate holding public key
     * @return processed data
     */
    @o0_2
    @Override
    public byte[] encrypt2(byte[] data, o_2 certificate)
        throws PasswordException, DeviceException{
        byte[] decrypted;
        e1_2 x509CertificateStructure = certificate.G();

        try {
            a0_2 publicKey = a0_2.x(e0_2.C(x509CertificateStructure.B().H()));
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
    @o0_2
    @Override
    public byte[] decrypt(byte[] data)
        throws PasswordException, ConfigException{
        byte[] decrypted;
        if (privateKey == null) {
            throw new PasswordException("Private key is null", 0);
        }
        c_2 token = new c_2(new c1_2(0));

        token.a(false, new e2_2(true, privateKey.B(), privateKey.F()));
        try {
            decrypted = token.d(data, 0, data.length);
        } catch (z_2 paddingError) {
            throw new ConfigException("Illegal block size/bad padding", 0);
        }

        return decrypted;
    }

    /**
     * Sign data with the private key.
     *
     * @param data Data to sign
     */
    @o0_2
    @Override
    public byte[] sign2(byte[] data)
        throws PasswordException, DeviceException{
        byte[] hash;

        if (privateKey == null) {
            throw new PasswordException("Private key is null", 0);
        }
        w_2 signer = new w_2(new c0_2());

        signer.a(true, new e2_2(true, privateKey.B(), privateKey.F()));
        signer.update(data, 0, data.length);
        try {
            hash = signer.c();
        } catch (Exception ex) {
            throw new DeviceException(MessageUtil.appendMessage(ex, new StringBuilder("Cannot generate RSA signature. ")), 0);
        }

        return hash;
    }

    /**
     * Verify cryptography hash
     *
     * @param data       - Data that covered by hash
     * @param host       - Key that goes into the hash
     * @param actualHash - hash to compare with computed
     */
    @o0_2
    @Override
    public boolean verifyHash(String data, String host, String actualHash) {
        if (false == actualHash.equals(Hex.toHex(this.computeHash(data, host)))) {
            return false;
        }
        return true;
    }
}
