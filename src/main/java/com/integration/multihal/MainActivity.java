package com.integration.multihal;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;

import com.sdk.common.CashboxSettings;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.staterouter.StateRouterFactory;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.SdkInitLogic;

import java.util.Arrays;

import app.cashbox2.AppSettings;
import app.cashbox2.SettingsProvider;
import app.config2.AppConfig;
import app.connection2.ConnectionParameters;
import app.core.GlobalManager;
import app.network.ResolverType;
import app.network.UrlScheme;
import app.support.AppConstants;
import app.support.DialogClickHandler;
import app.support.IntMapper;
import app.support.NameExtractor;
import dordetix.SdkConfig;
import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;
import go.ActivityHolder;
import nav.NotImplementedNavigator;

/**
 * The host app's screen: selects the terminal type stored in the settings (or asks for it once),
 * then initializes the SDK on it and shows the outcome. Cash-register settings (MAIN.TLV) that name
 * an ECR link other than INTENT start the app's own router instead, which serves the cash register.
 */
public class MainActivity extends AppCompatActivity {

    public static final String PREFERENCES = "multihal";
    public static final String KEY_TERMINAL_TYPE = "terminal_type";
    public static final String KEY_ARIA_HOST = "aria_host";
    public static final String KEY_ARIA_PORT = "aria_port";
    public static final String KEY_CA_HOST = "ca_host";
    public static final String KEY_CA_PORT = "ca_port";
    public static final String KEY_CA_SCHEME = "ca_scheme";

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        String type = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_TERMINAL_TYPE, null);
        if (type == null) {
            String[] names = (String[]) Arrays.stream(TerminalType.allTypes()).map(new NameExtractor()).toArray(new IntMapper());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.select_terminal)
                    .setItems(names, (dialog, which) -> {
                        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(KEY_TERMINAL_TYPE, names[which]).apply();
                        start(TerminalType.valueOf(names[which]));
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogClickHandler())
                    .show();
        } else {
            start(TerminalType.valueOf(type));
        }
    }

    /**
     * A cash register's command brings this activity to the front (CashboxLogic.bringToFront): the router resumes, as
     * on the payment screen, and its payment logic starts again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StateRouter.getInstance().onResume(new ActivityHolder(this), null);
    }

    private void start(TerminalType type) {
        status.setText(getString(R.string.sdk_initializing, type.name()));
        TerminalFactory.getInstance().selectTerminal(type);
        InitCallback callback = new InitCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> status.setText(getString(R.string.sdk_initialized, type.name())));
            }

            @Override
            public void onError(Throwable th) {
                runOnUiThread(() -> status.setText(getString(R.string.sdk_init_failed, String.valueOf(th))));
            }
        };
        CashboxSettings.ECRSettings ecr = SettingsProvider.load(this).getEcrSettings();
        if (type == TerminalType.TAP2PHONE || ecr == null
                || ecr.getCommunicationType() == CashboxSettings.ECRSettings.CommunicationType.INTENT) {
            SdkFacade.getInstance().initialize(createConfig(), callback);
            return;
        }
        StateRouter.clearInstance();
        // the app's own values and host, as the SDK's init applies them, but the app runs as the launcher:
        // a cash register's command brings this activity, which hosts the router, to the front
        SdkConfig config = createConfig();
        SdkInitLogic sdkSettings = new SdkInitLogic(null);
        sdkSettings.applyRuntimeSettings(config);
        AppSettings.setActivityClass(MainActivity.class);
        AppSettings.setLauncher(true);
        StateRouterFactory.getInstance().defineStateRouter(GlobalManager.getInstance(), this);
        StateRouter.getInstance().onResume(new AppConfig(this, getIntent(), new NotImplementedNavigator() {
            // the start-up screen: the terminal is ready, and the router hands over to its payment logic
            @Override
            public void navigateNext(Screen screen, boolean forcedNoStack, String trace) {
                if (screen == StartupScreen.START_UP) {
                    status.post(() -> StateRouter.getInstance().onSuccess());
                } else {
                    super.navigateNext(screen, forcedNoStack, trace);
                }
            }
        }), new InitCallback() {
            @Override
            public void onSuccess() {
                sdkSettings.saveAriaConnection(new ConnectionParameters(config));
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    /**
     * The host addresses come from the settings, by default the build's server (AppConstants).
     */
    private SdkConfig createConfig() {
        SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        SdkConfig config = new SdkConfig(this);
        config.setPackageName(getPackageName());
        config.setAriaAddress(new SDKConfig.Address(settings.getString(KEY_ARIA_HOST, AppConstants.SERVER_HOST),
                settings.getString(KEY_ARIA_PORT, AppConstants.SERVER_PORT),
                UrlScheme.fromScheme(AppConstants.PROTOCOL), ResolverType.fromName(AppConstants.HOST_TYPE)));
        config.setCaAddress(new SDKConfig.Address(settings.getString(KEY_CA_HOST, AppConstants.SERVER_HOST),
                settings.getString(KEY_CA_PORT, AppConstants.SECONDARY_PORT),
                UrlScheme.fromScheme(settings.getString(KEY_CA_SCHEME, AppConstants.SECURE_PROTOCOL)),
                ResolverType.fromName(AppConstants.HOST_TYPE)));
        return config;
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static String[] newStringArray(int n) {
        return new String[n];
    }
}
