/*
 * Picks the onboarding flow from the static AppSettings.tap2Phone flag, which
 * SdkInitLogic.applyRuntimeSettings copies from SDKConfig; only the remote variant receives the
 * cancellable.
 */
package com.sdk.common.logics.sdk;

import com.sdk.common.rkl.onboarding.tap2phone.FullOnboarding;

import onboarding.Onboarding;

import rkl.onboarding.Cancellable;
import rkl.onboarding.RemoteRklOnboarding;
import rkl.StatusUpdater;

import app.cashbox2.AppSettings;

public class OnboardingFactory {

    public static Onboarding create(StatusUpdater statusUpdater, Cancellable cancellable) {
        return AppSettings.tap2Phone ? new FullOnboarding(statusUpdater) : new RemoteRklOnboarding(statusUpdater, cancellable);
    }
}
