/*
 * Converts Bouncy Castle ASN.1 key and certificate objects into JCA types. Each method prints the
 * error and returns null when the conversion fails.
 */
package com.sdk.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class KeyCertConverter {

    public static PrivateKey toPrivateKey(RSAPrivateKey rsaPrivateKey) {
        PrivateKey privateKey = null;
        try {
            // The PKCS#1 RSA key is wrapped in a PKCS#8 PrivateKeyInfo with the rsaEncryption
            // identifier and NULL parameters, the DER form that PKCS8EncodedKeySpec expects.
            KeySpec ks = new PKCS8EncodedKeySpec(new PrivateKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    rsaPrivateKey).getEncoded());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = kf.generatePrivate(ks);
        } catch (NoSuchAlgorithmException | IOException
                | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    public static Certificate toCertificate(org.bouncycastle.asn1.x509.Certificate bcCertificate) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Goes through the encoded bytes so that the platform X.509 factory parses the same
            // certificate.
            InputStream inputStream = new ByteArrayInputStream(bcCertificate.getEncoded());
            return factory.generateCertificate(inputStream);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
