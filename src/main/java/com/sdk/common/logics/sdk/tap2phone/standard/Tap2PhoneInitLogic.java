/*
 * Standard tap2phone init logic built on SdkInitLogic. configure stores the config, takes the
 * router from AppConfig, and sets up the cashbox. It then starts the shared terminal's
 * asynchronous init with two lists of paths left unencrypted, and the callback runs post-init and
 * the security probes before reporting success. start picks the first screen, using the router
 * that configure assigns, so configure must run first.
 */
package com.sdk.common.logics.sdk.tap2phone.standard;

import android.content.Context;

import app.security.probes.CustomFirmwareProbe;
import app.security.probes.DebuggerProbe;
import app.security.probes.EmulatorProbe;
import app.security.probes.HooksProbe;
import app.security.probes.IntegrityProbe;
import app.security.probes.RootProbe;
import app.security.probes.WirelessSecurityProbe;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.init.KeyValueStorage;
import com.sdk.common.logics.common.staterouter.ResultCallback;
import com.sdk.common.logics.sdk.SdkInitLogic;
import com.sdk.common.rkl.onboarding.tap2phone.BaseTap2PhoneOnboarding;
import com.sdk.common.rkl.onboarding.tap2phone.FullOnboarding;
import com.sdk.common.rkl.onboarding.tap2phone.KeyProvisioner;

import go.ActivityHolder;
import app.config2.AppConfig;
import app.storage.EncryptedPrefs;
import app.log.Logger;
import keystore.CadException;
import nav.Navigator.InputScreen;
import res.R;

public class Tap2PhoneInitLogic extends SdkInitLogic {

    public Tap2PhoneInitLogic(ResultCallback actionResult) {
        super(actionResult);
    }

    private static final String TAG = "b";

    /**
     * Double-checked lazy creation in the BaseInitLogic.ourInstance slot, which the multihal
     * variant also fills. actionResult is used only when this call creates the instance, and the
     * cast fails if the multihal factory ran first.
     */
    public static Tap2PhoneInitLogic getInstance(ResultCallback actionResult){

        if(BaseInitLogic.ourInstance == null){
            synchronized (BaseInitLogic.instanceLock){
                if(BaseInitLogic.ourInstance == null){
                    BaseInitLogic.ourInstance = new Tap2PhoneInitLogic(actionResult);
                }
            }
        }

        return (Tap2PhoneInitLogic) BaseInitLogic.ourInstance;
    }

    /**
     * Runs seven probes against the context one after another; nothing they return is read here.
     * The method is public so that the multihal callback can call it too.
     */
    public void prepareDataFiles(Context context){
        new CustomFirmwareProbe(0).probe(context);
        new DebuggerProbe(0).probe(context);
        new EmulatorProbe(0).probe(context);
        new HooksProbe(0).probe(context);
        new IntegrityProbe(0).probe(context);
        new RootProbe(0).probe(context);
        new WirelessSecurityProbe(0).probe(context);
    }

    /**
     * Builds the tap2phone list of absolute and relative paths from the "_a" string-array
     * resources.
     */
    public AbstractTerminal.NotEncryptFilesList getTap2PhoneNotEncryptFilesList(Context context){
        AbstractTerminal.NotEncryptFilesList list = new AbstractTerminal.NotEncryptFilesList();
        list.setAbsolutePathArray(context.getResources().getStringArray(R.array.not_encrypt_absolute_paths_a));
        list.setRelativePathArray(context.getResources().getStringArray(R.array.not_encrypt_relative_paths_a));
        return list;
    }

    /**
     * Same shape as the tap2phone list, but built from the "_b" string-array resources.
     */
    public AbstractTerminal.NotEncryptFilesList getAppNotEncryptFilesList(Context context){
        AbstractTerminal.NotEncryptFilesList list = new AbstractTerminal.NotEncryptFilesList();
        list.setAbsolutePathArray(context.getResources().getStringArray(R.array.not_encrypt_absolute_paths_b));
        list.setRelativePathArray(context.getResources().getStringArray(R.array.not_encrypt_relative_paths_b));

        return list;
    }

    @Override
    public void configure(final ActivityHolder config) {
        // This method never sets the init flag itself, so the guard only stops a repeat call once
        // something else has marked the logic initialised.
        if(isInit()) return;

        Logger.getInstance().debug(TAG, "Start initialization");
        final Context context = config.getActivity().getApplicationContext();
        // The cast throws ClassCastException for a holder that is not an AppConfig, before
        // LogicBase stores anything.
        final AppConfig appConfig = (AppConfig) config;

        LogicBase.setConfig(config);
        // start navigates through this field, so it depends on configure having assigned it.
        router = appConfig.getRouter();
        configureCashbox(context);


        final InitCallback callback = new InitCallback() {
            @Override
            public void onSuccess() {
                // Post-init, then the probes, then successInit. Unlike the multihal callback, no
                // certification authority is set up.
                postTerminalInit(context, true);
                prepareDataFiles(context);
                successInit(TAG);
            }

            @Override
            public void onError(Throwable e) {
                failureInit(TAG, e);
            }
        };

        // The app list comes before the tap2phone list, the same as in the multihal variant.
        AbstractTerminal.getInstance().init(
                context,
                new KeyValueStorage(),
                new EncryptedPrefs(),
                getAppNotEncryptFilesList(context),
                getTap2PhoneNotEncryptFilesList(context),
                callback
        );
    }

    @Override
    public void start() {
        Logger.getInstance().debug(TAG, "Start logic");

        if(needsOnboarding()){
            router.navigateNext(InputScreen.INPUT_VSN, true, null);
        } else{
            // The provisioner is started and ready is set before navigation, so the operation list
            // opens with ready already true.
            KeyProvisioner.getInstance().start();
            KeyProvisioner.ready.set(true);
            router.navigateNext(InputScreen.OPERATION_LIST, true, null);
        }
    }

    @Override
    public void stop() {
        Logger.getInstance().debug(TAG, "Stop logic");
    }

    // Onboarding is required when the onboarding check fails
    private boolean needsOnboarding() {
        // FullOnboarding is built with null and only its check is used. A CadException from check
        // means onboarding is needed; any other exception is not caught and propagates out of
        // start.
        final BaseTap2PhoneOnboarding fullOnboarding = new FullOnboarding(null);
        try {
            fullOnboarding.check();
            return false;
        } catch (CadException e){
            return true;
        }
    }
}
