/*
 * Decides at startup which state router to create and creates it by calling that router class's
 * getInstance with the global manager; the returned router is not kept here. The factory itself is
 * a lazily built shared instance that uses double-checked locking, with instance declared volatile
 * so that no thread sees it half built.
 */
package com.sdk.common.logics.common.staterouter;

import android.content.Context;

import com.sdk.common.CashboxSettings;
import com.sdk.common.logics.sdk.tap2phone.standard.Tap2PhoneStateRouter;

import com.sdk.common.logics.sdk.SdkStateRouter;
import app.cashbox2.AppSettings;
import app.cashbox2.SettingsProvider;
import app.core.GlobalManager;
import app.log.Logger;
import app.terminal4.AppStateRouter;

public class StateRouterFactory {

    public static final String LOG_TAG = StateRouterFactory.class.getSimpleName();

    public static volatile StateRouterFactory instance = null;
    public static final Object instanceLock = new Object();

    public static StateRouterFactory getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new StateRouterFactory();
                }
            }
        }
        return instance;
    }

    /**
     * tap2Phone overrides every other setting. Otherwise, no ECR settings selects AppStateRouter,
     * INTENT selects the SDK router (SdkStateRouter), and any other type selects AppStateRouter.
     */
    public void defineStateRouter(GlobalManager manager, Context context) {

        if (AppSettings.tap2Phone) {
            Logger.getInstance().debug(LOG_TAG, "Define Tap2PhoneStateRouter");
            Tap2PhoneStateRouter.getInstance(manager);
        } else {
            // Settings are read only on this branch, so in tap2Phone mode they are never loaded.
            CashboxSettings cashboxSettings = SettingsProvider.load(context);
            if (cashboxSettings.getEcrSettings() != null) {
                if (cashboxSettings.getEcrSettings().getCommunicationType() ==
                        CashboxSettings.ECRSettings.CommunicationType.INTENT) {
                    Logger.getInstance().debug(LOG_TAG, "Define SdkStateRouter");
                    // Each branch logs its choice at debug level before creating the router, so
                    // the log records which router was picked.
                    SdkStateRouter.getInstance(manager);
                } else {
                    Logger.getInstance().debug(LOG_TAG, "Define AppStateRouter");
                    AppStateRouter.getInstance(manager);
                }
            } else {
                Logger.getInstance().debug(LOG_TAG, "Define AppStateRouter");
                AppStateRouter.getInstance(manager);
            }
        }
    }

}
