/*
 * Multihal variant of the tap2phone init logic. configure casts the holder to SDKConfig, validates
 * it, stores it in LogicBase, and applies the SDK, runtime and cashbox settings. It then starts
 * the shared terminal's asynchronous init, and the callback finishes the work: post-init, the
 * security probes inherited from Tap2PhoneInitLogic, certification-authority setup and successInit
 * on success, or failureInit on error. Unlike the parent, start and stop only log, so no
 * onboarding check or navigation happens here, and configure has no isInit guard.
 */
package com.sdk.common.logics.sdk.tap2phone.multihal;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.init.KeyValueStorage;
import com.sdk.common.logics.common.staterouter.ResultCallback;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.tap2phone.standard.Tap2PhoneInitLogic;

import go.ActivityHolder;

import app.log.Logger;

import app.storage.EncryptedPrefs;

public class MultihalTap2PhoneInitLogic extends Tap2PhoneInitLogic {

    public MultihalTap2PhoneInitLogic(ResultCallback actionResult) {
        super(actionResult);
    }

    private static final String TAG = "a";

    /**
     * Lazily creates the init logic stored in BaseInitLogic.ourInstance, using double-checked
     * locking on BaseInitLogic.instanceLock. Tap2PhoneInitLogic.getInstance fills the same slot,
     * so if that ran first the cast below throws ClassCastException. actionResult is used only by
     * the call that creates the instance.
     */
    public static MultihalTap2PhoneInitLogic getMultihalInstance(ResultCallback actionResult){

        if(BaseInitLogic.ourInstance == null){
            synchronized (BaseInitLogic.instanceLock){
                if(BaseInitLogic.ourInstance == null){
                    BaseInitLogic.ourInstance = new MultihalTap2PhoneInitLogic(actionResult);
                }
            }
        }

        return (MultihalTap2PhoneInitLogic) BaseInitLogic.ourInstance;
    }

    @Override
    public void start() {
        Logger.getInstance().debug(TAG, "Start logic");
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(TAG, "Stop logic");
    }

    @Override
    public void configure(final ActivityHolder config) {
        try{
            Logger.getInstance().debug(TAG, "Start initialization");

            final Context context = config.getActivity().getApplicationContext();
            // This cast throws ClassCastException if the holder is not an SDKConfig. That is not
            // an SDKException, so the catch below does not turn it into failureInit.
            final SDKConfig sdkConfig = (SDKConfig) config;

            // If validation throws, nothing below runs and the config is never stored in
            // LogicBase.
            validateConfig(sdkConfig);

            LogicBase.setConfig(config);
            applySdkSettings(context, sdkConfig);
            applyRuntimeSettings(sdkConfig);
            configureCashbox(context);

            final InitCallback callback = new InitCallback() {
                @Override
                public void onSuccess() {
                    // successInit is called last, after post-init, probes and certification setup
                    // have returned. An exception thrown by any of these escapes the callback and
                    // does not reach failureInit.
                    postTerminalInit(context, true);
                    prepareDataFiles(context);
                    initCertificationAuthority(context, sdkConfig);
                    successInit(TAG);
                }

                @Override
                public void onError(Throwable e) {
                    failureInit(TAG, e);
                }
            };

            // The app list comes before the tap2phone list, the same as in Tap2PhoneInitLogic.
            // Keep both calls in sync.
            AbstractTerminal.getInstance().init(
                    context,
                    new KeyValueStorage(),
                    new EncryptedPrefs(),
                    getAppNotEncryptFilesList(context),
                    getTap2PhoneNotEncryptFilesList(context),
                    callback
            );
        }catch (SDKException e){
            // Only an SDKException from the synchronous steps lands here; errors from the
            // terminal's own init arrive through onError instead.
            failureInit(TAG, e);
        }
    }
}
