/*
 * Converts X.509 certificates between their ASN.1 form and PEM text, and checks a certificate
 * against a SHA-1 fingerprint or against a candidate issuer's RSA signature. The static methods
 * keep no state, and toPem and parseCertificate are inverses for a single CERTIFICATE block.
 */
package keystore;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import app.codec4.HexUtil;

import org.bouncycastle.operator.OperatorCreationException;

import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import org.bouncycastle.asn1.x509.Certificate;

import org.bouncycastle.crypto.digests.SHA1Digest;

public class CertificateUtils {

    /**
     * Returns the DER encoding wrapped in a CERTIFICATE PEM block; a write failure is dropped and
     * whatever text reached the buffer, possibly empty, is returned.
     */
    public static String toPem(Certificate cert) {
        StringWriter str = new StringWriter();
        try (org.bouncycastle.util.io.pem.PemWriter w = new org.bouncycastle.util.io.pem.PemWriter(str)) {
            w.writeObject(new org.bouncycastle.util.io.pem.PemObject("CERTIFICATE", cert.getEncoded()));
            w.flush();
        } catch (IOException e) {
        }
        return str.toString();
    }

    public static Certificate parseCertificate(Reader reader) throws IOException {

        // Only the first PEM block is read and its label is not checked, so any block is parsed as
        // a certificate; closing the PemReader closes the caller's reader as well.
        org.bouncycastle.util.io.pem.PemReader keyReader = new org.bouncycastle.util.io.pem.PemReader(reader);
        org.bouncycastle.util.io.pem.PemObject data;
        try {
            data = keyReader.readPemObject();
        } finally {
            try {
                keyReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            throw new IOException("No PEM object found");
        }

        return Certificate.getInstance(data.getContent());
    }

    /**
     * The 20-byte SHA-1 of the DER encoding is hex-encoded and uppercased before comparison, so
     * fpHex must be uppercase with no separators and any lowercase letter never matches.
     */
    public static boolean matchesFingerprint(Certificate cert, String fpHex) {
        if (cert == null || fpHex == null) return false;
        byte[] tmp = new byte[20];
        try {
            SHA1Digest digest = new SHA1Digest();
            digest.update(cert.getEncoded(),
                    0, cert.getEncoded().length);
            digest.doFinal(tmp, 0);
        } catch (IOException e) {
            return false;
        }
        return fpHex.equals(HexUtil.bytesToHex(tmp).toUpperCase());
    }

    public static boolean isIssuedBy(Certificate cert, Certificate issuer) throws OperatorCreationException, org.bouncycastle.cert.CertException {
        org.bouncycastle.cert.X509CertificateHolder x509 = new org.bouncycastle.cert.X509CertificateHolder(cert);
        org.bouncycastle.cert.X509CertificateHolder parent = new org.bouncycastle.cert.X509CertificateHolder(issuer);

        // Builds an RSA verifier from the issuer's public key; the result is true only when that
        // key validates the signature on cert.
        BcRSAContentVerifierProviderBuilder contentVerifierProvider =
                new BcRSAContentVerifierProviderBuilder(new org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder());
        return x509.isSignatureValid(contentVerifierProvider.build(
                parent));
    }
}
