package keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import androidkeystore.AndroidKeyStoreProvider;

import com.sdk.common.logics.sdk.SdkStateRouter;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;

import app.cashbox2.AppSettings;
import app.core.GlobalManager;
import certerrors.RootCertificateException;
import ui.activity.ActivityTracker;

/**
 * KeystoreEncrypter keeps an AES key in the Android Keystore (the stand-in here) that wraps
 * the 3DES file key; data sealed with it opens again after the encrypter is built anew, and
 * Tap2Phone certificate files are kept sealed line by line, and one whose stored hash no longer
 * matches is refused at load.
 */
@RunWith(RobolectricTestRunner.class)
public class KeystoreEncrypterTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        if (Security.getProvider("BC") == null) {
            // the platform's "BC" provider serves AES/ECB/PKCS7Padding on a phone
            Security.addProvider(new BouncyCastleProvider());
        }
        app = RuntimeEnvironment.getApplication();
        new SdkStateRouter() {{
            ourInstance = this;
            globalManager = GlobalManager.getInstance();
        }};
        ActivityTracker.getInstance().setContext(app);
        KeystoreEncrypter.instances = null;
        // a fresh install: no Keystore key for the app's (fresh) files yet
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(KeystoreEncrypter.KeyAlias.ASSETS_KEY.getKeyName());
    }

    @After
    public void tearDown() {
        AppSettings.tap2Phone = false;
    }

    @Test
    public void fileKeyWrappedInTheAndroidKeystoreSealsAndOpensData() throws Exception {
        AppSettings.tap2Phone = false;
        byte[] data = "-----BEGIN CERTIFICATE-----".getBytes();
        byte[] sealed = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).encrypt(data);
        assertFalse(Arrays.equals(data, sealed));
        assertEquals(32, sealed.length);
        String wrappedKey = new String(Files.readAllBytes(
                new File(app.getFilesDir(), "conffiles/serial_asset_data.txt").toPath()));
        assertEquals(64, wrappedKey.length());

        KeystoreEncrypter.instances = null;
        assertArrayEquals(data, KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY).decrypt(sealed));
    }

    @Test
    public void sealedAssetFileReadsBackAsExactlyItsContent() throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY);
        String path = new File(app.getFilesDir(), "asset.dat").getPath();
        byte[] data = "terminal parameters".getBytes();
        try (CipherOutputStream out = new CipherOutputStream(new FileOutputStream(path), encrypter.encryptCipher())) {
            out.write(data);
        }

        assertArrayEquals(data, encrypter.readFile(path));
    }

    @Test
    public void tap2PhoneCertificatesAreStoredSealedLineByLineAndReadBack() throws Exception {
        AppSettings.tap2Phone = true;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        Date now = new Date();
        X509CertificateHolder root = new JcaX509v3CertificateBuilder(new X500Name("CN=Test Root"),
                BigInteger.ONE, now, new Date(now.getTime() + 86400000L), new X500Name("CN=Test Root"),
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
        String pem = CertificateUtils.toPem(root.toASN1Structure());

        // terminal init (AssetFileInstaller) has made files/rkl by the time onboarding stores certificates
        new File(app.getFilesDir(), "rkl").mkdir();
        CertificateChecker.storeCertificate(app, pem);

        String onDisk = new String(Files.readAllBytes(new File(app.getFilesDir(), "rkl/ROOT.CRT").toPath()));
        assertFalse(onDisk.contains("CERTIFICATE"));
        assertEquals(pem.trim().split("\\r?\\n").length, onDisk.trim().split("\n").length);
        assertEquals(pem, CertificateChecker.getRootCertificatePem(app));

        // a stored hash that no longer matches the certificate: the integrity check refuses the load
        HashUtils.PreferenceAccess.writePreference(app, HashUtils.PreferenceHashKey.ROOT_CERT, HashUtils.hashString(pem + " "));
        try {
            CertificateStore.loadRootCertificate(app);
            fail("a root whose stored hash was changed loaded");
        } catch (RootCertificateException expected) {
        }
    }
}
