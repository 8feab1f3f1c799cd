/*
 * Abstract router that holds the init and payment logic and decides which one is active. init
 * wires the shared parts: the cashbox engine from CashboxLogic.getInstance, given to both the
 * global manager and the payment logic; the back-press listener; and default onboarding and
 * transaction mediators when null is passed. activeLogic starts as INIT and initializer as the
 * init logic, and changeLogic keeps them in step, so defaultResume and defaultDestroy act on
 * whichever logic is current. init has to run before those two, because they dereference
 * globalManager and initializer.
 */
package com.sdk.common.logics.common.staterouter;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.TerminalLogic;
import com.sdk.common.logics.common.cashboxlogic.CashboxEngine;
import com.sdk.common.logics.common.cashboxlogic.CashboxListener;
import com.sdk.common.logics.common.cashboxlogic.CashboxLogic;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.payment.BasePaymentLogic;

import app.core.GlobalManager;
import app.terminal3.TerminalFormLogic;
import app.log.Logger;
import executor.AsapInitables;
import defaulttransaction.DefaultAsapInitables;
import go.ActivityHolder;
import defaultonboarding.DefaultOnboardingMediator;
import onboarding.OnboardingMediator;

public abstract class StateRouter implements RouterLifecycle, ResultCallback, LogicStateQuery {

    private static final String TAG = StateRouter.class.getSimpleName();

    /**
     * getInstance throws UnsupportedOperationException while this is null, including after
     * clearInstance.
     */
    protected static volatile StateRouter ourInstance = null;
    protected static final Object instanceLock = new Object();
    protected LogicType activeLogic;
    protected BaseInitLogic initLogic;
    protected BasePaymentLogic paymentLogic;
    protected CashboxEngine cashboxLogic;
    protected GlobalManager globalManager;
    private BackPressListener activityListener;
    private OnboardingMediator onboardingMediator;
    private AsapInitables transactionMediator;

    protected TerminalLogic initializer;

    /**
     * Also clears the init and payment singletons and the form logic (which answers to the router
     * that built it), so the next router builds fresh ones.
     */
    public static void clearInstance() {
        ourInstance = null;
        BaseInitLogic.clearInstance();
        BasePaymentLogic.clearInstance();
        TerminalFormLogic.instance = null;
    }

    public static StateRouter getInstance() {
        if (ourInstance == null) throw new UnsupportedOperationException("StateRouter is null");
        return ourInstance;
    }

    public enum LogicType {
        INIT,
        PAYMENT;

        /**
         * Returns a fresh array on each call, so a caller may change it without affecting other
         * callers.
         */
        public static LogicType[] getAll() {
            return new LogicType[]{INIT, PAYMENT};
        }
    }

    public StateRouter() {
        // initializer and the collaborators stay null until init is called.
        activeLogic = LogicType.INIT;
    }

    public void changeLogic(LogicType activeLogic) {
        Logger.getInstance().debug(TAG, "Change logic to " + activeLogic);
        // A null argument matches neither branch: both queries then return false, and initializer
        // keeps its previous logic.
        this.activeLogic = activeLogic;
        if (isInitLogic()) {
            initializer = initLogic;
        } else if (isPaymentLogic()) {
            initializer = paymentLogic;
        }
    }

    public void defaultDestroy() {
        // The global manager is destroyed only while INIT is active; the current logic is stopped
        // either way.
        if (isInitLogic()) {
            globalManager.destroy(globalManager.getStore().getContext());
        }
        initializer.stop();
    }

    /**
     * The store is updated before global init, and the callback is set before configure. start runs
     * last.
     */
    public void defaultResume(ActivityHolder config, InitCallback initCallback) {
        final AppCompatActivity activity = config.getActivity();
        Context applicationContext = activity.getApplicationContext();
        globalManager.getStore().setContext(applicationContext);
        globalManager.getStore().setActivity(activity);
        globalManager.getStore().onActivityResumed();
        // During PAYMENT the store still gets the new context and activity, but global init is
        // skipped.
        if (isInitLogic()) {
            globalManager.init(applicationContext);
        }
        // A payment logic only logs here, so the callback is kept only when the current logic is a
        // BaseInitLogic.
        initializer.setInitCallback(initCallback);
        initializer.configure(config);
        initializer.start();
    }

    public BackPressListener getActivityListener() {
        return activityListener;
    }

    public CashboxEngine getCashboxLogic() {
        return cashboxLogic;
    }

    public GlobalManager getGlobalManager() {
        return globalManager;
    }

    public BaseInitLogic getInitLogic() {
        return initLogic;
    }

    public OnboardingMediator getOnboardingMediator() {
        return onboardingMediator;
    }

    public BasePaymentLogic getPaymentLogic() {
        return paymentLogic;
    }

    public AsapInitables getTransactionMediator() {
        return transactionMediator;
    }

    /**
     * globalManager and paymentLogic must be non-null because both are dereferenced; null
     * mediators are replaced with defaults.
     */
    public void init(GlobalManager globalManager, CashboxListener cashboxLogicListener, OnboardingMediator onboardingMediator, AsapInitables transactionMediator, BaseInitLogic initLogic, BasePaymentLogic paymentLogic) {
        this.globalManager = globalManager;
        this.initLogic = initLogic;
        this.paymentLogic = paymentLogic;

        this.cashboxLogic = CashboxLogic.getInstance(cashboxLogicListener);
        // The global manager's store serves as the ActivityTracker. Because the listener is
        // shared, only the first init's store and form logic are used.
        this.activityListener = DefaultActivityListener.getInstance(globalManager.getStore(), paymentLogic.getTerminalFragmentLogic());
        this.initializer = initLogic;
        this.onboardingMediator = onboardingMediator == null ? new DefaultOnboardingMediator() : onboardingMediator;
        this.transactionMediator = transactionMediator == null ? new DefaultAsapInitables() : transactionMediator;

        globalManager.setCashboxLogic(cashboxLogic);
        paymentLogic.setCashboxLogic(cashboxLogic);
    }

    @Override
    public boolean isInitLogic() {
        return activeLogic == LogicType.INIT;
    }

    @Override
    public boolean isPaymentLogic() {
        return activeLogic == LogicType.PAYMENT;
    }

    public boolean isSuccessTerminalInit() {
        try {
            // An UnsupportedOperationException from the terminal lookup is reported as not
            // initialized.
            return AbstractTerminal.getInstance().isInitialized();
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
}
