package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import androidkeystore.AndroidKeyStoreProvider;

import app.network.UrlScheme;
import app.service.TestNetwork;
import aria.host.AriaHostStandIn;

import com.sdk.common.logics.sdk.ErrorCode;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.tap2phone.multihal.MultihalTap2PhoneInitLogic;
import com.sdk.common.utils.AssetFileInstaller;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dordetix.SdkConfig;
import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

/**
 * A5 on TAP2PHONE: the host app's onboarding call runs the full Tap2Phone onboarding, which finds the
 * CA at the address of the SDK config and, before it sends anything there, needs the terminal's
 * factory (generic) certificate chain; a phone without one is told onboarding failed.
 */
@RunWith(RobolectricTestRunner.class)
public class Tap2PhoneOnboardingTest {

    @Test
    public void onboardingWithoutTheFactoryChainFailsBeforeTheCaIsAsked() throws Exception {
        AndroidKeyStoreProvider.install();
        Tap2PhoneTerminalTest.freshProcess();
        Thread network = TestNetwork.ethernetOnly(org.robolectric.RuntimeEnvironment.getApplication());
        try (AriaHostStandIn ca = new AriaHostStandIn()) {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            AssetFileInstaller.notEncryptFiles = AbstractTerminal.getNotEncryptFiles(
                    new MultihalTap2PhoneInitLogic(null).getNotEncryptFilesListB(host));
            TerminalFactory.getInstance().selectTerminal(TerminalType.TAP2PHONE);
            SdkConfig config = new SdkConfig(host);
            config.setPackageName("com.integration.multihal");
            config.setAriaAddress(new SDKConfig.Address(ca.getHost(), String.valueOf(ca.getPort()), UrlScheme.HTTP));
            config.setCaAddress(new SDKConfig.Address(ca.getHost(), String.valueOf(ca.getPort()), UrlScheme.HTTP));
            SdkFacade.getInstance().initialize(config, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Throwable th) {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AbstractTerminal.getInstance().isInitialized());

            AtomicReference<Throwable> error = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);
            SdkFacade.getInstance().startOnboarding2(new SdkFacade.OnboardingCallback() {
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
            for (int i = 0; i < 400 && !done.await(25, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(String.valueOf(error.get()), error.get() instanceof SDKException);
            assertEquals(ErrorCode.ONBOARDING_ERROR, ((SDKException) error.get()).getErrorCode());
            assertEquals(0, ca.getRequests().size());
        } finally {
            network.interrupt();
        }
    }
}
