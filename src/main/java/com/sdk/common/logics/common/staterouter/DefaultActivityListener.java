/*
 * Handles back press by finding the fragment tagged "ROOT_FRAGMENT" in the activity the tracker
 * reports. On a TerminalLayoutFragment it cancels the current form by setting a FormResult with
 * two empty strings and the user-cancelled error code. Otherwise, a BaseActivity gets its window
 * toggled through the tracker. When the activity or fragment is missing, this is logged and the
 * press is ignored.
 */
package com.sdk.common.logics.common.staterouter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.ui.FormResult;

import app.cashbox2.BaseActivity;
import app.error.ErrorCode;
import app.log.Logger;
import ui.activity.ActivityTracker;
import ui.TerminalLayoutFragment;

/**
 * Reacts to back press
 */
public class DefaultActivityListener implements BackPressListener {
    public static final String LOG_TAG = "ActivityListenerImpl";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    public static volatile DefaultActivityListener instance = null;
    public static final Object instanceLock = new Object();

    public final ActivityTracker activityManager;
    public final TerminalFragmentLogic terminalFragmentLogic;

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore theirs.
     */
    public static DefaultActivityListener getInstance(ActivityTracker activityManager, TerminalFragmentLogic terminalFragmentLogic) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new DefaultActivityListener(activityManager, terminalFragmentLogic);
                }
            }
        }
        return instance;
    }

    public DefaultActivityListener(ActivityTracker activityManager, TerminalFragmentLogic terminalFragmentLogic) {
        this.activityManager = activityManager;
        this.terminalFragmentLogic = terminalFragmentLogic;
    }

    /**
     * Called upon back press event
     */
    @Override
    public void onBackPressed() {
        FragmentActivity currentActivity = activityManager.getActivity();

        if (currentActivity == null) {
            Logger.getInstance().error(LOG_TAG, "backPressed but activity is null");
            return;
        }

        Fragment currentFragmentInstance = currentActivity.getSupportFragmentManager().findFragmentByTag("ROOT_FRAGMENT");

        if (currentFragmentInstance == null) {
            Logger.getInstance().error(LOG_TAG, "backPressed but currentFragment is null");
            return;
        }
        if (currentFragmentInstance instanceof TerminalLayoutFragment) {
            terminalFragmentLogic.setFormResult(new FormResult(
                    "",
                    "",
                    ErrorCode.CommonError.ERROR_USER_CANCELLED.code())
            );
        } else if (currentActivity instanceof BaseActivity) {
            // Reached only when the fragment is not a TerminalLayoutFragment; with any other
            // activity type, nothing happens.
            activityManager.toggleWindow();
        }
    }
}
