/*
 * Shared init logic that starts terminal hardware setup and then routes to a startup screen.
 * configure stores the config and takes the router from it, then calls the terminal's init with a
 * callback. On success the callback runs post-init steps, checks the certificates, which navigates
 * to a load, start or missing-certificates screen, and reports success. Errors go to failureInit.
 * start only reads the activity intent to decide whether to open the menu.
 */
package app.terminal4;

import android.content.Context;
import android.content.Intent;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.init.KeyValueStorage;
import com.sdk.common.logics.common.staterouter.ResultCallback;

import app.config2.AppConfig;
import app.log.Logger;
import app.storage.EncryptedPrefs;
import go.ActivityHolder;
import keystore.CertificateChecker;
import nav.Navigator;

public class TerminalInitLogic extends BaseInitLogic {

    public static final String TAG = "b";

    public TerminalInitLogic(ResultCallback actionResult) {
        super(actionResult);
    }

    public static TerminalInitLogic getInstance(final ResultCallback actionResult) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TerminalInitLogic(actionResult);
                }
            }
        }

        return (TerminalInitLogic) ourInstance;
    }

    @Override
    public void configure(final ActivityHolder config) {
        if (isInit()) {
            return;
        }
        Logger.getInstance().debug(TAG, "Start initialization");

        Context context = config.getActivity().getApplicationContext();

        LogicBase.setConfig(config);

        // Router in which this logic will operate
        router = ((AppConfig) config).getRouter();

        // Create a callback for initializing the terminal
        InitCallback initCallback = new InitCallback() {
            // Error handling during initialization
            @Override
            public void onError(Throwable throwable) {
                failureInit(TAG, throwable);
            }

            // Occurs upon successful initialization of the terminal
            @Override
            public void onSuccess() {
                // Post-init runs first, then the certificate check issues its navigation, and only
                // after that is success reported to the router.
                postTerminalInit(context,false);
                // A check is being performed to determine whether the certificates are valid
                checkCertificates(context);
                successInit(TAG);
            }
        };
        // Call the terminal initialization method
        AbstractTerminal.getInstance().init(context, new KeyValueStorage(), new EncryptedPrefs(), initCallback);
    }

    @Override
    public void start() {
        Logger.getInstance().debug(TAG, "Start logic");

        // Checks whether it is necessary to send the application to the menu
        handleSettingsIntent(((AppConfig) LogicBase.config).getIntent());
    }

    public final void handleSettingsIntent(Intent currentIntent) {
        // The extra defaults to false, so a missing extra or a null intent keeps the current
        // screen.
        if (currentIntent != null && currentIntent.getBooleanExtra("SETTINGS", false)) {
            router.navigateNext(Navigator.MenuScreen.MENU, true, null);
        }
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(TAG, "Stop logic");
    }

    /**
     * The key pair and certificates must pass, and the certificate's serial must match the
     * terminal's, for START_UP. A mismatch leads to LOAD_CERTS, and an invalid set leads to
     * NO_CERTS.
     */
    public void checkCertificates(Context context) {
        if (CertificateChecker.verifyKeyPairAndCertificates(context)) {
            if (!CertificateChecker.isTerminalSnMatching(context)) {
                Logger.getInstance().info(TAG, "Certificate`s CN is not equal terminal`s SN. Need to reload certificates");
                router.navigateNext(Navigator.StartupScreen.LOAD_CERTS, false, null);
            } else {
                Logger.getInstance().info(TAG, "Certificates are valid. Ready to start");
                router.navigateNext(Navigator.StartupScreen.START_UP, false, null);
            }
        } else {
            Logger.getInstance().warn(TAG, "Certificates are not valid");
            router.navigateNext(Navigator.StartupScreen.NO_CERTS, false, null);
        }
    }
}
