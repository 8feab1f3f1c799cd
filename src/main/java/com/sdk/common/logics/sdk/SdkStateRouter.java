/*
 * Singleton router for the SDK. On creation it wires up the force-stop, onboarding,
 * result-mapping, init and payment logics. It switches between the INIT and PAYMENT logics on each
 * result, and it shuts down the cashbox when the activity is destroyed if a force stop asked for
 * that. The flag it shares with ForceStopLogic is the only state this class adds.
 */
package com.sdk.common.logics.sdk;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.LogicBase;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.core.GlobalManager;

import go.ActivityHolder;

import app.log.Logger;

import app.terminal3.TerminalFormLogic;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkStateRouter extends StateRouter {

    private final static String TAG = SdkStateRouter.class.getSimpleName();

    /**
     * ForceStopLogic sets this during payment and onDestroy clears it, so each request stops the
     * service and the cashbox once.
     */
    protected final AtomicBoolean stopCashboxOnDestroy = new AtomicBoolean(false);

    public void setStopCashboxOnDestroy(boolean stopCashboxOnDestroy) {
        this.stopCashboxOnDestroy.set(stopCashboxOnDestroy);
    }

    public static SdkStateRouter getInstance(GlobalManager globalManager) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    // ourInstance is assigned before init, so the collaborators built from it get
                    // this router; globalManager is used only on the first call.
                    SdkStateRouter router = new SdkStateRouter();
                    ourInstance = router;
                    TerminalFormLogic terminalFormLogic =
                            TerminalFormLogic.getInstance(router, router, globalManager.getStore());
                    ourInstance.init(globalManager,
                            new ForceStopLogic<>((SdkStateRouter) ourInstance),
                            new SdkOnboardingMediator(),
                            new AriaResultMapper(ourInstance),
                            SdkInitLogic.getInstance(ourInstance),
                            AriaPaymentLogic.getInstance(terminalFormLogic));
                }
            }
        }
        return (SdkStateRouter) ourInstance;
    }

    @Override
    public void onResume(ActivityHolder config, InitCallback callback) {
        Logger.getInstance().debug(TAG, "onResume");
        ActivityHolder newConfig = LogicBase.getConfig();
        // Any holder other than an SDKConfig only contributes its activity to the config stored by
        // configure, so configure must already have run.
        if (!(config instanceof SDKConfig)) {
            newConfig.setActivity(config.getActivity());
            config = newConfig;
        }
        defaultResume(config, callback);
    }

    @Override
    public void onFail() {
        Logger.getInstance().debug(TAG, "onFail");

        initializer.stop();

        // A failure switches logic only after a successful terminal init; otherwise the current
        // logic stays.
        if (isInitLogic() && isSuccessTerminalInit()) {
            changeLogic(LogicType.PAYMENT);
        } else if (isPaymentLogic() && isSuccessTerminalInit()) {
            changeLogic(LogicType.INIT);
        }
    }

    @Override
    public void onSuccess() {
        Logger.getInstance().debug(TAG, "onSuccess");

        initializer.stop();

        // Success always switches: INIT goes to PAYMENT and PAYMENT goes back to INIT.
        if (isInitLogic()) {
            changeLogic(LogicType.PAYMENT);
        } else if (isPaymentLogic()) {
            changeLogic(LogicType.INIT);
        }
    }

    @Override
    public void onDestroy(AppCompatActivity activity) {
        Logger.getInstance().debug(TAG, "onDestroy");

        defaultDestroy();

        // The stop runs only after defaultDestroy; the flag is cleared first, so a repeated
        // destroy does not stop the cashbox twice.
        if (stopCashboxOnDestroy.get()) {
            stopCashboxOnDestroy.set(false);
            cashboxLogic.stopService();
            globalManager.getStore().stopCashbox();
        }
    }

}
