package app.security2;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sdk.exceptions.HardwareException;
import sdk.exceptions.PaperException;

/**
 * Certificate chains of the ASAP INIT exchange: PEM text to certificates and back, and the check
 * of a chain (each certificate signed by the next one, the last one self-signed, all valid at the
 * current time shifted by the configured offset).
 */
public final class CertificateChains {

    private static volatile int timeOffsetHours = 0;

    private CertificateChains() {
    }

    public static void setTimeOffsetHours(int hours) {
        timeOffsetHours = hours;
    }

    public static List<Certificate> parseChain(String pem) throws HardwareException {
        List<Certificate> chain = new ArrayList<>();
        if (pem == null) {
            throw new HardwareException("Certificate chain is null", 0);
        }
        try (PemReader reader = new PemReader(new StringReader(pem))) {
            PemObject object;
            while ((object = reader.readPemObject()) != null) {
                if ("CERTIFICATE".equals(object.getType())) {
                    chain.add(Certificate.getInstance(object.getContent()));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new HardwareException("Cannot read certificate chain: " + e.getMessage(), 0);
        }
        return chain;
    }

    public static String toPemChain(List<Certificate> chain) throws HardwareException {
        StringWriter out = new StringWriter();
        try (PemWriter writer = new PemWriter(out)) {
            for (Certificate certificate : chain) {
                writer.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
            }
        } catch (IOException e) {
            throw new HardwareException("Cannot write certificate chain: " + e.getMessage(), 0);
        }
        return out.toString();
    }

    /**
     * Puts the chain in leaf-to-root order: a chain that starts with its self-signed root is
     * reversed.
     */
    public static List<Certificate> normalizeChain(List<Certificate> chain) {
        if (chain == null || chain.size() < 2) {
            return chain;
        }
        Certificate first = chain.get(0);
        if (first.getIssuer().equals(first.getSubject())) {
            List<Certificate> reversed = new ArrayList<>(chain);
            Collections.reverse(reversed);
            return reversed;
        }
        return chain;
    }

    /**
     * @throws PaperException    when the chain is empty or does not end with a self-signed root
     * @throws HardwareException when a signature does not match or a certificate is not valid now
     */
    public static void verifyChain(List<Certificate> chain) throws HardwareException {
        if (chain == null || chain.isEmpty()) {
            throw new PaperException("Certificate chain is empty", 0);
        }
        List<Certificate> ordered = normalizeChain(chain);
        Date now = new Date(System.currentTimeMillis() + timeOffsetHours * 3600000L);
        try {
            for (int i = 0; i < ordered.size(); i++) {
                X509Certificate certificate = toX509(ordered.get(i));
                certificate.checkValidity(now);
                boolean last = i == ordered.size() - 1;
                Certificate issuer = last ? ordered.get(i) : ordered.get(i + 1);
                if (!ordered.get(i).getIssuer().equals(issuer.getSubject())) {
                    throw new PaperException("Certificate chain incomplete", 0);
                }
                certificate.verify(toX509(issuer).getPublicKey());
            }
        } catch (PaperException e) {
            throw e;
        } catch (GeneralSecurityException | IOException e) {
            throw new HardwareException("Certificate chain incorrect: " + e.getMessage(), 0);
        }
    }

    private static X509Certificate toX509(Certificate certificate) throws GeneralSecurityException, IOException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
    }
}
