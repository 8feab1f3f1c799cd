/*
 * Initializes the SDK from an SDKConfig. It validates and stores the config, pushes its values
 * into the transport, client and static AppSettings, writes default cashbox settings if none
 * exist, then starts the terminal hardware asynchronously. The terminal init callback finishes the
 * work: it saves the connection parameters and reloads the certification authority service, then
 * reports success. Any failure goes to failureInit. The settings it writes are static, so each
 * later configure call overwrites them for every reader, such as OnboardingFactory.
 */
package com.sdk.common.logics.sdk;

import android.content.Context;
import android.util.Log;

import com.torrovik.asap.Transport;
import com.torrovik.asap.TransportConfig;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.CashboxSettings;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.init.KeyValueStorage;
import com.sdk.common.logics.common.staterouter.ResultCallback;

import app.client.AsapClient;

import app.connection2.ConnectionParameters;

import go.ActivityHolder;

import app.log.Logger;

import app.service.CertService;

import app.cashbox2.AppSettings;
import app.cashbox2.SettingsProvider;

import app.storage.EncryptedPrefs;

public class SdkInitLogic extends BaseInitLogic {

    private static final String TAG = SdkInitLogic.class.getSimpleName();

    public SdkInitLogic(ResultCallback callback) {
        super(callback);
    }

    /**
     * Double-checked lazy singleton over the shared ourInstance field; only the call that creates
     * the instance uses its callback, and later calls ignore their argument.
     */
    public static SdkInitLogic getInstance(ResultCallback returnResult) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SdkInitLogic(returnResult);
                }
            }
        }
        return (SdkInitLogic) ourInstance;
    }

    @Override
    public void configure(ActivityHolder config) {

        try {
            // config is expected to be an SDKConfig; the handler below catches only SDKException,
            // so other exceptions from these steps propagate to the caller.
            Context context = config.getActivity().getApplicationContext();

            // 1. Init the log
            Logger.attach(context);
            Logger.getInstance().debug(TAG, "Start initialization");

            // 2. Extract configuration and validate it
            SDKConfig sdkConfig = (SDKConfig) config;
            // Validation runs before setConfig, so a rejected config is never stored, and
            // failureInit receives the SDKException with the matching code.
            validateConfig(sdkConfig);

            // 3. Save the config in Singleton
            LogicBase.setConfig(config);

            // 4. Configure SDK before initialization
            applySdkSettings(context, sdkConfig);
            applyRuntimeSettings(sdkConfig);
            configureCashbox(context);

            // Runs only after the terminal reports its init result; postTerminalInit learns of
            // success before the connection and certificate steps run, and successInit comes last.
            InitCallback callback = new InitCallback() {
                @Override
                public void onSuccess() {
                    postTerminalInit(context, true);

                    ConnectionParameters connectionParameters =
                            new ConnectionParameters(sdkConfig);
                    saveAriaConnection(connectionParameters);

                    initCertificationAuthority(context, sdkConfig);

                    successInit(TAG);
                }

                @Override
                public void onError(Throwable throwable) {
                    failureInit(TAG, throwable);
                }
            };

            AbstractTerminal.getInstance().init(context, new KeyValueStorage(),
                    new EncryptedPrefs(), callback);

        } catch (SDKException e) {
            failureInit(TAG, e);
        }
    }

    /**
     * Checks in a fixed order and throws on the first failure: null config, null package name (an
     * empty one passes), then the aria address and the CA address. For example, an ariaAddress
     * with port "" fails isAddressValid and throws NOT_CONFIGURABLE_ARIA_ADDRESS before the CA
     * address is checked.
     */
    public void validateConfig(SDKConfig config) throws SDKException {

        if (config == null) {
            throw new SDKException(ErrorCode.NOT_CONFIGURABLE);
        }

        if( config.getPackageName() == null ) {
            throw new SDKException(ErrorCode.NOT_CONFIGURABLE_PACKAGE_NAME);
        }

        if (!isAddressValid(config.getAriaAddress())) {
            throw new SDKException(ErrorCode.NOT_CONFIGURABLE_ARIA_ADDRESS);
        }

        if (!isAddressValid(config.getCaAddress())) {
            throw new SDKException(ErrorCode.NOT_CONFIGURABLE_CA_ADDRESS);
        }
    }

    @Override
    public void start() {
        Logger.getInstance().debug(TAG, "Start logic");
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(TAG, "Stop logic");
    }

    /**
     * Writes defaults only on first run: settings already saved for any channel are left
     * untouched; otherwise it stores ECR communication over intents with the ASAP protocol.
     */
    public void configureCashbox(Context context) {

        if (hasCashboxSettings(context)) {
            return;
        }

        CashboxSettings config = new CashboxSettings();
        CashboxSettings.ECRSettings ecrParams = new CashboxSettings.ECRSettings();
        ecrParams.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.INTENT);
        ecrParams.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.ASAP);

        config.setEcrSettings(ecrParams);

        SettingsProvider.save(config, context);
    }

    private boolean hasCashboxSettings(Context context) {
        CashboxSettings settings = SettingsProvider.load(context);

        // Any one of the four channel sections being non-null counts as configured.
        return settings.getEcrSettings() != null || settings.getComUsbSettings() != null
                || settings.getEthernetSettings() != null || settings.getBluetoothSettings() != null;
    }

    /**
     * Empty strings count as missing for host and port; protocol and type are non-null by default
     * and fail only when a constructor was given null.
     */
    private boolean isAddressValid(SDKConfig.Address address) {
        return address != null
                && address.getHost() != null
                && !address.getHost().isEmpty()
                && address.getPort() != null
                && !address.getPort().isEmpty()
                && address.getProtocol() != null
                && address.getType() != null;
    }

    public void initCertificationAuthority(Context context, SDKConfig config) {
        // Failures are only logged, so SDK init still reports success when the certification
        // authority service cannot be reloaded.
        try {
            CertService.INSTANCE.reloadService(context, config.getCaAddress().getHost(),
                    config.getCaAddress().getType(), config.getCaAddress().getPort(),
                    config.getCaAddress().getProtocol());

        } catch (Exception e) {
            Logger.getInstance().debug(TAG, "Fail to init CertificationAuthorityService: " + Log.getStackTraceString(e));
        }
    }

    public void applySdkSettings(Context context, SDKConfig config) {
        Log.i(TAG, "Starting SDK ver." + config.getApplication().getVersion());

        // TRANSPORT configuration
        TransportConfig.setTransportType(Transport.TransportType.TWO_POINT);
        // Overwrites the global transport timeout with the configured one, which defaults to the
        // value read when the SDKConfig was built.
        TransportConfig.setTimeout(config.getRequestTimeout());

        AsapClient.getInstance().setCardTerminalPackage(config.getPackageName());

        if (appIsNotDebug(config)) {
            AsapClient.INSTANCE.disableLogging(context); // disable debug logging for asap
        } else {
            AsapClient.INSTANCE.enableLogging(context); // enable debug logging for asap
        }
    }

    private boolean appIsNotDebug(SDKConfig config) {
        // Only a buildType exactly equal to "release" disables client logging; any other value,
        // including "Release", enables it.
        return config.getApplication().getBuildType().equals("release");
    }

    public void applyRuntimeSettings(SDKConfig config) {
        // 1. Fit current model into application settings.
        AppSettings.applicationId = config.getApplication().getId();
        AppSettings.flavor = config.getApplication().getFlavor();
        AppSettings.activityClass = config.getApplication().getActivityClass();
        AppSettings.starFlagService = config.getApplication().getFlagStartService();
        AppSettings.finishActivityAction = config.getApplication().getFinishActivityAction();
        AppSettings.versionName = config.getApplication().getVersion();
        AppSettings.debug = config.isDebug();
        AppSettings.tap2Phone = config.isTap2Phone();

        // 2. The SDK never runs as launcher.
        AppSettings.launcher = false;
    }
}
