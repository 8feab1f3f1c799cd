package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import androidkeystore.AndroidKeyStoreProvider;

import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.tap2phone.multihal.MultihalTap2PhoneInitLogic;
import com.sdk.common.utils.AssetFileInstaller;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.network.UrlScheme;
import dordetix.SdkConfig;
import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

/**
 * From the start: the host app selects TAP2PHONE and initialises the SDK; the SDK's init logic
 * initialises the Tap2Phone HAL.
 */
@RunWith(RobolectricTestRunner.class)
public class Tap2PhoneSdkInitTest {

    @Test
    public void sdkInitialisesTheSelectedTap2PhoneTerminal() throws Exception {
        initialise();

        AbstractTerminal terminal = AbstractTerminal.getInstance();
        assertTrue(terminal instanceof Tap2PhoneTerminal);
        assertTrue(terminal.isInitialized());
        assertEquals("SOFTPOS", terminal.getModel());
    }

    /**
     * The README's sale before any onboarding (no host address, no certificates): the payment screen
     * shows the SDK's refusal for its 5 s and returns the SDK's failed result, a result with no response.
     */
    @Test
    public void saleBeforeOnboardingReturnsAFailedResult() throws Exception {
        AppCompatActivity host = initialise();
        AsapExecutor.setServerCertificatesChecked(false); // as a new process has it
        SdkFacade.getInstance().startVoidTransactionWithTags("1500", "643", "42").start(host, 1);
        AriaPaymentActivity payment = Robolectric.buildActivity(AriaPaymentActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        for (int i = 0; i < 300 && !payment.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertNull(SdkFacade.getInstance().getTransactionFromIntent(shadowOf(payment).getResultIntent()));
    }

    private static AppCompatActivity initialise() throws Exception {
        AndroidKeyStoreProvider.install();
        Tap2PhoneTerminalTest.freshProcess();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // AssetFileInstaller keeps the list it read when first loaded: in a new process that is
        // after the SDK's init handed the app's list to AbstractTerminal; in this JVM an earlier
        // test may have loaded it before any list was set
        AssetFileInstaller.notEncryptFiles = AbstractTerminal.getNotEncryptFiles(
                new MultihalTap2PhoneInitLogic(null).getAppNotEncryptFilesList(host));
        TerminalFactory.getInstance().selectTerminal(TerminalType.TAP2PHONE);
        SdkConfig config = new SdkConfig(host);
        config.setPackageName("com.integration.multihal");
        config.setAriaAddress(new SDKConfig.Address("127.0.0.1", "7777", UrlScheme.HTTP));
        config.setCaAddress(new SDKConfig.Address("127.0.0.1", "5443", UrlScheme.HTTPS));
        final Object[] result = {null};
        SdkFacade.getInstance().initialize(config, new InitCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onError(Throwable th) {
                result[0] = th;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}
