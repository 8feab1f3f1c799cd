package app.auth.session;

import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Keys and certificate chains of a test run: a root and, under it, one party (terminal or
 * cash register), written as PEM the way the ASAP server and client read them.
 */
final class TestPki {
    final String keyPem;
    final String chainPem;

    private TestPki(String keyPem, String chainPem) {
        this.keyPem = keyPem;
        this.chainPem = chainPem;
    }

    static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static byte[] certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, long serial) throws Exception {
        Date from = new Date(System.currentTimeMillis() - 3600_000L);
        Date to = new Date(System.currentTimeMillis() + 24 * 3600_000L);
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial), from, to, new X500Name(subject), key);
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
    }

    private static String pem(String type, byte[]... blocks) throws Exception {
        StringWriter out = new StringWriter();
        try (PemWriter writer = new PemWriter(out)) {
            for (byte[] block : blocks) writer.writeObject(new PemObject(type, block));
        }
        return out.toString();
    }

    /** A party whose certificate is signed by a fresh root; the chain is party, then root. */
    static TestPki party(String name) throws Exception {
        KeyPair root = rsa();
        KeyPair party = rsa();
        byte[] rootCert = certificate("CN=Root " + name, root.getPublic(), "CN=Root " + name, root.getPrivate(), 1);
        byte[] partyCert = certificate("CN=" + name, party.getPublic(), "CN=Root " + name, root.getPrivate(), 2);
        byte[] pkcs1 = PrivateKeyInfo.getInstance(party.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
        return new TestPki(pem("RSA PRIVATE KEY", pkcs1), pem("CERTIFICATE", partyCert, rootCert));
    }
}
