package app.auth.session;

import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
public final class TestPki {
    public final String keyPem;
    public final String chainPem;
    /** The chain's certificates one by one, as PEM, in chain order. */
    public final List<String> certificatePems;

    private TestPki(String keyPem, String... certificatePems) {
        this.keyPem = keyPem;
        this.certificatePems = Arrays.asList(certificatePems);
        this.chainPem = String.join("", certificatePems);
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

    private static String pem(String type, byte[] block) throws Exception {
        StringWriter out = new StringWriter();
        try (PemWriter writer = new PemWriter(out)) {
            writer.writeObject(new PemObject(type, block));
        }
        return out.toString();
    }

    /** A party whose certificate is signed by a fresh root; the chain is party, then root. */
    public static TestPki party(String name) throws Exception {
        KeyPair root = rsa();
        KeyPair party = rsa();
        byte[] rootCert = certificate("CN=Root " + name, root.getPublic(), "CN=Root " + name, root.getPrivate(), 1);
        byte[] partyCert = certificate("CN=" + name, party.getPublic(), "CN=Root " + name, root.getPrivate(), 2);
        return new TestPki(pkcs1(party), pem("CERTIFICATE", partyCert), pem("CERTIFICATE", rootCert));
    }

    /** A terminal as onboarding leaves it: its certificate under a CAD certificate under a root. */
    public static TestPki terminal() throws Exception {
        KeyPair root = rsa();
        KeyPair cad = rsa();
        KeyPair terminal = rsa();
        byte[] rootCert = certificate("CN=Root", root.getPublic(), "CN=Root", root.getPrivate(), 1);
        byte[] cadCert = certificate("CN=CAD", cad.getPublic(), "CN=Root", root.getPrivate(), 2);
        byte[] terminalCert = certificate("CN=terminal", terminal.getPublic(), "CN=CAD", cad.getPrivate(), 3);
        return new TestPki(pkcs1(terminal), pem("CERTIFICATE", terminalCert), pem("CERTIFICATE", cadCert), pem("CERTIFICATE", rootCert));
    }

    private static String pkcs1(KeyPair pair) throws Exception {
        return pem("RSA PRIVATE KEY", PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded());
    }
}
