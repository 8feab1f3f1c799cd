/*
 * Stand-in for the certification authority (CA) that signs the terminal's certificate request. It
 * holds its own root and CAD key pairs (made at start, its root is its own and not the one the
 * terminal pins) and signs each PKCS#10 request (PEM) into the chain the CA answers with:
 * {"certificate": terminal, "cad_certificate": CAD, "root_certificate": root}. Hand it to
 * AriaHostStandIn.signCertificatesWith, which serves aria-web/getCadCert on 127.0.0.1.
 */
package aria.host;

import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class CaStandIn implements Function<String, String> {

    private static final X500Name ROOT = new X500Name("CN=Stand-in CA Root, O=Stand-in CA");
    private static final X500Name CAD = new X500Name("CN=Stand-in CAD, O=Stand-in CA");

    private final KeyPair rootKeys;
    private final KeyPair cadKeys;
    private final String rootPem;
    private final String cadPem;
    private final AtomicLong serial = new AtomicLong(1);

    public CaStandIn() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rootKeys = generator.generateKeyPair();
        cadKeys = generator.generateKeyPair();
        try {
            rootPem = pem(issue(rootKeys, new JcaX509v3CertificateBuilder(ROOT, next(), from(), to(), ROOT, rootKeys.getPublic())));
            cadPem = pem(issue(rootKeys, new JcaX509v3CertificateBuilder(ROOT, next(), from(), to(), CAD, cadKeys.getPublic())));
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }

    public String getRootPem() {
        return rootPem;
    }

    public String getCadPem() {
        return cadPem;
    }

    /** Signs the request's subject and public key with the CAD key; the answer is the chain as JSON. */
    @Override
    public String apply(String csrPem) {
        try (PEMParser parser = new PEMParser(new StringReader(csrPem))) {
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) parser.readObject();
            String terminal = pem(issue(cadKeys, new X509v3CertificateBuilder(CAD, next(), from(), to(),
                    csr.getSubject(), csr.getSubjectPublicKeyInfo())));
            JsonObject chain = new JsonObject();
            chain.addProperty("certificate", terminal);
            chain.addProperty("cad_certificate", cadPem);
            chain.addProperty("root_certificate", rootPem);
            return chain.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a certificate request", e);
        }
    }

    private BigInteger next() {
        return BigInteger.valueOf(serial.getAndIncrement());
    }

    private static Date from() {
        return new Date(System.currentTimeMillis() - 60000L);
    }

    private static Date to() {
        return new Date(System.currentTimeMillis() + 365L * 86400000L);
    }

    private static X509CertificateHolder issue(KeyPair issuerKeys, X509v3CertificateBuilder builder) throws Exception {
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()));
    }

    private static String pem(X509CertificateHolder certificate) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(certificate);
        }
        return out.toString();
    }
}
