/*
 * Standard tap2phone state router. The factory builds the single router and wires in the standard
 * init and payment singletons. The lifecycle overrides wrap SdkStateRouter's default destroy and
 * resume. onDestroy may stop the cashbox service and clears the store unless the destroyed
 * activity is an AriaPaymentActivity. onResume keeps the stored config object, swaps in the new
 * activity when its class differs, and resumes with that stored config.
 */
package com.sdk.common.logics.sdk.tap2phone.standard;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.AriaResultMapper;
import com.sdk.common.logics.sdk.ForceStopLogic;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;
import com.sdk.common.logics.sdk.SdkStateRouter;

import go.ActivityHolder;
import app.core.GlobalManager;
import app.terminal3.TerminalFormLogic;

import app.log.Logger;

public class Tap2PhoneStateRouter extends SdkStateRouter {

    private static final String TAG = "d";

    public static Tap2PhoneStateRouter getInstance(GlobalManager globalManager) {

        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    final Tap2PhoneStateRouter router = new Tap2PhoneStateRouter();
                    // ourInstance is set before init so that every collaborator receives this
                    // router. Another thread can meanwhile see it before init completes.
                    ourInstance = router;
                    final TerminalFormLogic formLogic = TerminalFormLogic.getInstance(router, router, globalManager.getStore());
                    ourInstance.init(
                            globalManager,
                            new ForceStopLogic<>((Tap2PhoneStateRouter) ourInstance),
                            new SdkOnboardingMediator(),
                            new AriaResultMapper(ourInstance),
                            Tap2PhoneInitLogic.getInstance(ourInstance),
                            Tap2PhonePaymentLogic.getInstance(formLogic)
                    );
                }
            }
        }

        return (Tap2PhoneStateRouter) ourInstance;
    }

    @Override
    public void onDestroy(AppCompatActivity activity){
        Logger.getInstance().debug(TAG, "onDestroy");

        // A pending stop request is consumed by resetting the flag, so a later destroy does not
        // stop the service again on its account.
        if (stopCashboxOnDestroy.get()) {
            stopCashboxOnDestroy.set(false);
            cashboxLogic.stopService();
        }

        defaultDestroy();

        // Any activity other than an AriaPaymentActivity stops the cashbox service and clears the
        // store after defaultDestroy; destroying the payment activity keeps both. For example,
        // with the flag set and another activity being destroyed, stopService runs twice in one
        // call.
        if (!(activity instanceof AriaPaymentActivity)) {
            cashboxLogic.stopService();
            getGlobalManager().getStore().clear();
        }

    }

    @Override
    public void onResume(ActivityHolder changedConfig, InitCallback initCallback) {
        Logger.getInstance().debug(TAG, "onResume");

        // When a config is stored, it replaces changedConfig, so defaultResume receives the
        // original holder with its activity updated if the class changed. With no stored config,
        // the incoming holder is passed on as it is.
        final ActivityHolder config = LogicBase.getConfig();
        if (config != null) {
            if (isActivityChanged(config, changedConfig)) {
                // onSuccess is called while the stored config still holds the previous activity;
                // the swap follows.
                onSuccess();
                config.setActivity(changedConfig.getActivity());
            }
            changedConfig = config;
        }

        defaultResume(changedConfig, initCallback);
    }

    private boolean isActivityChanged(
            ActivityHolder currentConfig, ActivityHolder newConfig
    ) {
        // Returns false when either holder is null. Activities are compared by class name only, so
        // a recreated instance of the same activity class does not count as a change.
        if (currentConfig == null || newConfig == null) return false;

        final String currentName = currentConfig.getActivity().getClass().getName();
        final String oldName = newConfig.getActivity().getClass().getName();

        return !currentName.equals(oldName);
    }
}
