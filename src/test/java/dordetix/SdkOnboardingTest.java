package dordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidkeystore.AndroidKeyStoreProvider;

import app.network.UrlScheme;
import app.service.TestNetwork;
import aria.host.AriaHostStandIn;
import aria.host.CaStandIn;

import com.integration.multihal.MainActivity;
import com.sdk.common.entities.CertificateInfo;
import com.sdk.common.entities.CertificateStatus;
import com.sdk.common.logics.sdk.ErrorCode;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.SDKException;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import keystore.CertificateChecker;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * From the host app's calls: the SDK is initialized on a terminal with a crypto device (K10); onboarding
 * makes the key pair and the certificate request on it, sends the request to the CA (a stand-in on
 * this machine, pointed at by the CA setting) and refuses the chain the CA answers with, whose root
 * is not the pinned one. Nothing of that chain is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkOnboardingTest {

    private static void assertAllMissing(SdkFacade sdk) {
        List<CertificateInfo> chain = sdk.getCertificateChain()[0].getChain();
        assertEquals(3, chain.size());
        for (CertificateInfo info : chain) {
            assertEquals(info.getType().name(), CertificateStatus.MISSING, info.getStatus());
        }
    }

    private static void initializeK10(String caHost, String caPort) throws InterruptedException {
        // a fresh terminal: an earlier run in this process may have put another in its place
        TerminalFactory.getInstance().clearTerminal();
        TerminalFactory.getInstance().selectTerminal(TerminalType.CENTERM_K10);
        SdkConfig config = new SdkConfig(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        config.setPackageName("com.integration.multihal");
        config.setAriaAddress(new SDKConfig.Address(caHost, caPort, UrlScheme.HTTP));
        config.setCaAddress(new SDKConfig.Address(caHost, caPort, UrlScheme.HTTP));
        CountDownLatch initialized = new CountDownLatch(1);
        SdkFacade.getInstance().initialize(config, new InitCallback() {
            @Override
            public void onSuccess() {
                initialized.countDown();
            }

            @Override
            public void onError(Throwable th) {
                throw new AssertionError(th);
            }
        });
        for (int i = 0; i < 400 && !initialized.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onboardingFromTheStartSendsTheTerminalsRequestToTheCaAndRefusesARootThatIsNotPinned() throws Exception {
        AndroidKeyStoreProvider.install();
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        Thread network = TestNetwork.ethernetOnly(context);
        try (AriaHostStandIn host = new AriaHostStandIn()) {
            CaStandIn ca = new CaStandIn();
            host.signCertificatesWith(ca);
            TerminalFactory.getInstance().clearTerminal();
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, TerminalType.CENTERM_K10.name())
                    .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_HOST, host.getHost())
                    .putString(MainActivity.KEY_CA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_SCHEME, "http")
                    .commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView status = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < 200 && !status.getText().toString().startsWith("SDK init"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("SDK initialized on CENTERM_K10", status.getText().toString());
            SdkFacade sdk = SdkFacade.getInstance();
            assertFalse(sdk.isOnboarded());
            assertAllMissing(sdk);

            AtomicReference<Throwable> error = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);
            sdk.startOnboarding2(new SdkFacade.OnboardingCallback() {
                @Override
                public void onSuccess() {
                    done.countDown();
                }

                @Override
                public void onError(Throwable throwable) {
                    error.set(throwable);
                    done.countDown();
                }
            });
            for (int i = 0; i < 1200 && !done.await(25, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(error.get() instanceof SDKException);
            assertEquals(ErrorCode.ONBOARDING_CERTS_AUTH, ((SDKException) error.get()).getErrorCode());
            // the CA signed the terminal's request (its key pair, its serial number); the chain it answered is refused
            List<String> signed = ca.getSignedRequests();
            assertEquals(1, signed.size());
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(signed.get(0))).readObject();
            assertEquals(AbstractTerminal.getInstance().getSN(),
                    IETFUtils.valueToString(csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue()));
            assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder()
                    .build(new JcaPKCS10CertificationRequest(csr).getPublicKey())));
            assertFalse(sdk.isOnboarded());
            assertAllMissing(sdk);
        } finally {
            network.interrupt();
        }
    }

    /** The chain the terminal holds is listed with its state; formatting the terminal wipes it. */
    @Test
    public void formatWipesTheCertificatesTheTerminalHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        initializeK10("127.0.0.1", "7778");
        CaStandIn ca = new CaStandIn();
        CertificateChecker.storeCertificate(context, ca.getRootPem());
        CertificateChecker.installAndVerifyCad(context, ca.getCadPem());
        SdkFacade sdk = SdkFacade.getInstance();
        List<CertificateInfo> chain = sdk.getCertificateChain()[0].getChain();
        assertEquals(CertificateStatus.OK, chain.get(0).getStatus());
        assertEquals(CertificateStatus.OK, chain.get(1).getStatus());
        assertEquals(CertificateStatus.MISSING, chain.get(2).getStatus());

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Boolean> formatted = new AtomicReference<>();
        sdk.formatTerminal(new SdkFacade.FormatCallback() {
            @Override
            public void onSuccess() {
                formatted.set(true);
                done.countDown();
            }

            @Override
            public void onError() {
                formatted.set(false);
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(formatted.get());
        assertAllMissing(sdk);
    }
}
