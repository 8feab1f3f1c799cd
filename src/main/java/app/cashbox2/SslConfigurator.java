/*
 * Builds a TLS SSLContext whose client key manager presents the terminal's private key with its
 * certificate chain, and gives that context's socket factory to Sentry when Sentry starts.
 * setupSentry calls createSslContext, which calls createKeyManagers, which starts from an empty
 * in-memory key store made by createKeyStore and adds one key entry to it. If the key or a
 * certificate fails to load, the error is logged and the store stays empty, so TLS still starts
 * but has no client certificate to offer. A GeneralSecurityException instead leaves the context
 * null, and Sentry then keeps its own socket factory.
 */
package app.cashbox2;

import android.content.Context;
import android.util.Log;

import app.log.Logger;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;

import com.sdk.common.utils.KeyCertConverter;

import exceptions.LoadCadCertificateException;
import exceptions.LoadTermCertificateException;
import exceptions.LoadRootCertificateException;

import io.sentry.android.core.SentryAndroid;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import keystore.CertificateStore;

public class SslConfigurator {
    public static final String TAG = "com.sdk.common.j";

    public void setupSentry(Context context) {
        // The context is built before SentryAndroid.init so the options lambda can capture it; a
        // null result only skips the custom socket factory.
        SSLContext sslContext = createSslContext(context);

        SentryAndroid.init(context, options -> {
            options.setDsn("https://SENTRY_KEY_PLACEHOLDER@sentry.example:2020/2");

            options.setDebug(false);

            options.setAnrReportInDebug(true);
            options.setAnrEnabled(true);

            options.setAttachScreenshot(true);
            options.setCollectAdditionalContext(true);

            options.setEnablePerformanceV2(true);
            options.setTracesSampleRate(0.7);
            options.setProfilesSampleRate(0.5);
            options.setEnableUserInteractionTracing(true);
            options.setEnableAppStartProfiling(true);

            options.setEnableAutoActivityLifecycleTracing(true);

            // The environment comes from the terminal model, so a model "X" gives "X_release", and
            // every event is tagged with the device serial number.
            options.setEnvironment(AbstractTerminal.getInstance().getModel() + "_release");
            options.setTag("SN", AbstractTerminal.getInstance().getSN());
            if (sslContext != null) {
                options.setSslSocketFactory(sslContext.getSocketFactory());
            }
        });
    }

    public final SSLContext createSslContext(Context context) {
        SSLContext sslContext = null;
        KeyManager[] clientKeyManagers;

        try {
            clientKeyManagers = createKeyManagers(context);

            sslContext = SSLContext.getInstance("TLS");
            // Passing null trust managers and a null random source makes the context use the
            // platform defaults for server verification and randomness.
            sslContext.init(clientKeyManagers, null, null);
        } catch (GeneralSecurityException e) {
            Logger.getInstance().error(TAG, "While getting SSLContext has happened exception: " + Log.getStackTraceString(e));
        }
        return sslContext;
    }

    public final KeyManager[] createKeyManagers(Context context) throws GeneralSecurityException {
        KeyManager[] clientKeyManagers;
        char[] keystorePassword = "".toCharArray();
        KeyStore keyStore = createKeyStore(keystorePassword);

        try {
            // The key and all three certificates are converted before the entry is stored, so if
            // any one of them fails to load, no entry is added and the store stays empty.
            String alias = "0";
            // Chain order: terminal, CAD, root certificate
            keyStore.setKeyEntry(alias, KeyCertConverter.toPrivateKey(AbstractTerminal.getInstance().getCryptoDevice().getRKL().getPrivateKey(context)),
                    keystorePassword, new Certificate[]{
                            KeyCertConverter.toCertificate(CertificateStore.loadTermCertificate(context)),
                            KeyCertConverter.toCertificate(CertificateStore.loadCadCertificate(context)),
                            KeyCertConverter.toCertificate(CertificateStore.loadRootCertificate(context))});
        } catch (LoadPrivateKeyException e) {
            // Each catch only logs and moves on, so key-manager creation still goes ahead with
            // whatever the store holds.
            Logger.getInstance().error(TAG, "Key manager failed to load private key. Load new certificates.");

        } catch (KeyStoreException | LoadTermCertificateException e) {
            Logger.getInstance().error(TAG, "While loading private key has happened exception: " + Log.getStackTraceString(e));

        } catch (LoadCadCertificateException e) {
            Logger.getInstance().error(TAG, "While loading CAD cert has happened exception: " + Log.getStackTraceString(e));

        } catch (LoadRootCertificateException e) {
            Logger.getInstance().error(TAG, "While loading Root cert has happened exception: " + Log.getStackTraceString(e));
        }

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        KeyManagerFactory tlsManagerFactory = keyManagerFactory;

        // The same password protects the store and the key entry, which is why it is passed both
        // to setKeyEntry and here.
        tlsManagerFactory.init(keyStore, keystorePassword);
        clientKeyManagers = tlsManagerFactory.getKeyManagers();
        return clientKeyManagers;
    }

    public final KeyStore createKeyStore(char[] keystorePassword) throws GeneralSecurityException {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        try {
            InputStream keystoreInputStream = null;
            // Loading with a null stream makes a new, empty key store, and a store must be loaded
            // before setKeyEntry works. No stream is read, so an IOException is not expected here
            // and is rethrown as an AssertionError.
            keyStore.load(keystoreInputStream, keystorePassword);
        } catch (IOException ioExDueToNullInputStream) {
            throw new AssertionError(ioExDueToNullInputStream);
        }

        return keyStore;
    }

}
