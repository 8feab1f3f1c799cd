package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import app.log.LogLevel;
import app.log.Logger;
import app.receipt2.TransactionType;
import app.response.Response2;
import app.response.SaleResponse2;
import app.service.TestNetwork;
import aria.host.AriaHostStandIn;
import aria.host.CaStandIn;

import com.google.gson.JsonObject;
import com.integration.multihal.MainActivity;
import com.sdk.common.logics.sdk.ErrorCode;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.tap2phone.multihal.MultihalTap2PhoneInitLogic;
import com.sdk.common.rkl.onboarding.tap2phone.FullOnboarding;
import com.sdk.common.rkl.onboarding.tap2phone.PemKeyImporter;
import com.sdk.common.utils.AssetFileInstaller;
import com.sdk.common.utils.CheckDigitUtils;
import com.torrovik.cardterminal.CashboxServiceTest;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import dordetix.SdkFacade;

import keystore.CadException;
import keystore.KeystoreEncrypter;

import ui.TerminalFormTest;

/**
 * On TAP2PHONE from the start: the host app's onboarding call runs the full Tap2Phone onboarding, which
 * registers the terminal's factory (generic) chain at the CA of the start's settings (the CA stand-in,
 * http on 127.0.0.1) and refuses the CA's answer at the pinned root check: its root is not the pinned one.
 * On TAP2PHONE from the start, behind that check: the host app's sale reaches the host and is answered, after the
 * host's file check and form.
 */
@RunWith(RobolectricTestRunner.class)
public class Tap2PhoneOnboardingTest {

    /** The README's start on TAP2PHONE with the settings stored, as a new app process has it. */
    private static MainActivity start(Context context) throws InterruptedException {
        // the files kept unencrypted, as a new app process on TAP2PHONE has them
        AssetFileInstaller.notEncryptFiles = AbstractTerminal.getNotEncryptFiles(
                new MultihalTap2PhoneInitLogic(null).getAppNotEncryptFilesList(context));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 200 && !status.getText().toString().startsWith("SDK init"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("SDK initialized on TAP2PHONE", status.getText().toString());
        return activity;
    }

    @Before
    public void newInstall() throws Exception {
        AndroidKeyStoreProvider.install();
        Tap2PhoneTerminalTest.freshProcess();
        // a new install: the app's keystore keys and its encrypters (their key files are in the files directory)
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStoreProvider.NAME);
        keyStore.load(null);
        for (String alias : Collections.list(keyStore.aliases())) {
            keyStore.deleteEntry(alias);
        }
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** The encrypters go after the test: a new process first loads KeystoreEncrypter behind the terminal's init, whose not-encrypted list it keeps. */
    @After
    public void dropEncrypters() {
        KeystoreEncrypter.instances = null;
    }

    @Test
    public void onboardingFromTheStartIsAnsweredByTheCaAndRefusedAtThePinnedRoot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread network = TestNetwork.ethernetOnly(context);
        CaStandIn ca = new CaStandIn();
        int port = ca.serve();
        try {
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, "TAP2PHONE")
                    .putString(MainActivity.KEY_ARIA_HOST, "127.0.0.1")
                    .putString(MainActivity.KEY_CA_HOST, "127.0.0.1")
                    .putString(MainActivity.KEY_CA_PORT, String.valueOf(port))
                    .putString(MainActivity.KEY_CA_SCHEME, "http")
                    .commit();
            start(context);
            // the phone's virtual serial number, as its provisioning stores it
            CheckDigitUtils.saveVsn(context, "79927398713");
            // the onboarding's steps to logcat, as the logger's settings allow
            Logger.getInstance();
            Logger.settings.enabled = true;
            Logger.settings.toLogcat = true;
            Logger.settings.level = LogLevel.DEBUG;
            Logger.resetHandlers();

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
            // the CA found the factory chain sound and answered; the pinned root check refused its chain
            assertEquals(Collections.singletonList("/reg/init"), ca.getAnswered());
            for (int i = 0; i < 100 && ShadowLog.getLogs().stream().noneMatch(l -> l.msg.equals("CA-Root-Cert Fingerprint ERROR")); i++) {
                Thread.sleep(20);
            }
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("CA-Root-Cert Fingerprint ERROR")));
        } finally {
            Logger.settings.enabled = false;
            ca.stop();
            network.interrupt();
        }
    }

    /**
     * Behind the onboarding (the phone's VSN, terminal chain and key, and the host address where the onboarding's
     * saveHostUri keeps it for AriaConnector) and with the host app's client chain and key handed over: the host app's
     * sale runs in the payment screen; the host's file check installs its files (it answers 0, the forms package stored
     * through the keystore cipher) and the host's EXEC_FORM shows its form there; the sale reaches the host once with its
     * amount, and the host's approval comes back in the sale response.
     */
    @Test
    public void saleFromTheStartReachesTheHostAndItsApprovalComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread network = TestNetwork.ethernetOnly(context);
        try (AriaHostStandIn host = CashboxServiceTest.approvingHost()) {
            host.checkFiles("81").reply("[{\"CMD\":\"EXEC_FORM\",\"DETAILS\":{\"CMD_ID\":\"82\",\"FORM_ID\":\"121\",\"OP_TIMEOUT\":\"1\"}}]");
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, "TAP2PHONE")
                    .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_HOST, host.getHost())
                    .commit();
            MainActivity activity = start(context);
            CheckDigitUtils.saveVsn(context, "79927398713");
            CashboxServiceTest.behindTheOnboarding(context);
            new FullOnboarding(null).saveHostUri(context, host.getUrl());
            AtomicBoolean shown = new AtomicBoolean();
            Response2 response = CashboxServiceTest.hostAppSale(activity, screen -> shown.compareAndSet(false,
                    TerminalFormTest.find(screen.getWindow().getDecorView(), DynamicEditableTextViewWithKeyboardForAmount.class) != null));

            assertTrue(shown.get());
            JsonObject checked = host.getRequests("/aria-web/message").get(1).messages().get(0).getAsJsonObject();
            assertEquals("81", checked.get("CMD_ID").getAsString());
            assertEquals("0", checked.get("ERR_CODE").getAsString());
            try (InputStream forms = getClass().getResourceAsStream("/forms/layouts.apk")) {
                assertFalse(Arrays.equals(forms.readAllBytes(),
                        Files.readAllBytes(new File(context.getFilesDir(), "conffiles/layoutsv2.apk").toPath())));
            }
            List<JsonObject> sales = CashboxServiceTest.ecrCommands(host);
            assertEquals(1, sales.size());
            assertEquals(String.valueOf(TransactionType.SALE.code), sales.get(0).get("ECR_OP").getAsString());
            assertEquals("1500", sales.get(0).get("ECR_AMT").getAsString());
            assertTrue(response.isSuccess());
            assertEquals("654321", ((SaleResponse2) response).authCode);
        } finally {
            network.interrupt();
        }
    }

    /** The generic key file encrypted under another password than the importer's: the import fails, and says so. */
    @Test
    public void keyFileUnderAnotherPasswordIsReportedAsNotImported() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(generator.generateKeyPair().getPrivate(),
                    new JcePEMEncryptorBuilder("AES-128-CBC").build("another password".toCharArray()));
        }

        assertThrows(CadException.class, () -> new PemKeyImporter()
                .importKeyFile(RuntimeEnvironment.getApplication(), pem.toString().getBytes()));
    }

    /** The host address is kept encrypted; with the encrypter's key file gone it is not kept, and saveHostUri says so. */
    @Test
    public void hostAddressTheEncrypterCannotKeepIsReportedAsNotSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.KEY_TERMINAL_TYPE, "TAP2PHONE")
                .commit();
        start(context);
        KeystoreEncrypter encrypter = KeystoreEncrypter.getDefaultInstance();
        encrypter.cachedKey = null;
        assertTrue(new File(context.getFilesDir(), "conffiles/serial_asset_data.txt").delete());

        assertThrows(CadException.class, () -> new FullOnboarding(null).saveHostUri(context, "127.0.0.1"));
    }
}
