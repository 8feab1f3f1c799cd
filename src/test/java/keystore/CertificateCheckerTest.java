package keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import app.cashbox2.AppSettings;
import app.error.ErrorCode;
import certerrors.ChainException;
import certerrors.RootFingerprintException;
import certerrors.TerminalChainException;

/**
 * The root/CAD/terminal chain. The pinned root fingerprint refuses a root that is not the
 * pinned one; the chain checks behind it (CAD by root, terminal by CAD) are tried from behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateCheckerTest {

    private Context context;
    private KeyPair rootKeys;
    private KeyPair cadKeys;
    private KeyPair otherKeys;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppSettings.tap2Phone = false;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        rootKeys = gen.generateKeyPair();
        cadKeys = gen.generateKeyPair();
        otherKeys = gen.generateKeyPair();
    }

    private static String pem(String subject, String issuer, KeyPair subjectKeys, KeyPair issuerKeys) throws Exception {
        Date now = new Date();
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000L),
                new Date(now.getTime() + 86400000L), new X500Name(subject), subjectKeys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()));
        StringWriter out = new StringWriter();
        try (JcaPEMWriter w = new JcaPEMWriter(out)) {
            w.writeObject(holder);
        }
        return out.toString();
    }

    @Test
    public void aForeignRootIsRefusedByThePinnedFingerprint() throws Exception {
        CertificateChecker.storeCertificate(context, pem("CN=Test Root", "CN=Test Root", rootKeys, rootKeys));
        CertificateChecker.installAndVerifyCad(context, pem("CN=Test CAD", "CN=Test Root", cadKeys, rootKeys));

        try {
            CertificateChecker.verifyRootFingerprint(context);
            fail("a root other than the pinned one passed");
        } catch (RootFingerprintException refused) {
            assertEquals(RklError.ERROR_ROOT_BLACKLIST, refused.getErrorCode());
        }
        assertEquals(RklError.ERROR_ROOT_BLACKLIST, CertificateChecker.getRootCertificateStatus(context));
        assertFalse(CertificateChecker.verifyKeyPairAndCertificates(context));
    }

    @Test
    public void chainBehindThePinnedCheckRefusesCertificatesSignedByAnotherKey() throws Exception {
        CertificateChecker.storeCertificate(context, pem("CN=Test Root", "CN=Test Root", rootKeys, rootKeys));
        CertificateChecker.installAndVerifyCad(context, pem("CN=Test CAD", "CN=Test Root", cadKeys, rootKeys));
        assertEquals(ErrorCode.CommonError.ERROR_OK, CertificateChecker.getCadCertificateStatus(context));
        // no terminal certificate yet
        assertEquals(RklError.ERROR_READ_CERT, CertificateChecker.getCertificateChainStatus(context));

        CertificateChecker.storeTerminalCertificate(context,
                pem("CN=00000001, SERIALNUMBER=00000001", "CN=Test CAD", otherKeys, cadKeys));
        assertEquals(ErrorCode.CommonError.ERROR_OK, CertificateChecker.getCertificateChainStatus(context));

        try {
            CertificateChecker.storeTerminalCertificate(context,
                    pem("CN=00000001", "CN=Test CAD", otherKeys, otherKeys));
            fail("terminal certificate not signed by the CAD was accepted");
        } catch (TerminalChainException refused) {
            assertEquals(RklError.ERROR_VERIFY_CERT, refused.getErrorCode());
        }
        try {
            CertificateChecker.installAndVerifyCad(context, pem("CN=Test CAD", "CN=Test Root", cadKeys, otherKeys));
            fail("CAD certificate not signed by the root was accepted");
        } catch (ChainException refused) {
            assertEquals(RklError.ERROR_VERIFY_CERT, CertificateChecker.getCadCertificateStatus(context));
        }
    }

    @Test
    public void textWithoutAPemBlockIsRefusedAsAParseError() throws Exception {
        try {
            CertificateUtils.parseCertificate(new StringReader("no certificate here"));
            fail("text without a PEM block was taken");
        } catch (IOException refused) {
            assertEquals("No PEM object found", refused.getMessage());
        }
    }
}
