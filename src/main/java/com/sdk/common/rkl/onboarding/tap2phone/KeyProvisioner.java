package com.sdk.common.rkl.onboarding.tap2phone;

import com.sdk.common.logics.common.staterouter.StateRouter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provisions the keys of an onboarded Tap2Phone terminal in the background: runs the light
 * onboarding of the onboarding mediator, which renews the certificates and stores the KLK.
 */
public class KeyProvisioner {

    private static final KeyProvisioner INSTANCE = new KeyProvisioner();

    public static final AtomicBoolean ready = new AtomicBoolean(false);

    public static KeyProvisioner getInstance() {
        return INSTANCE;
    }

    public void start() {
        new Thread(() -> StateRouter.getInstance().getOnboardingMediator().startLightOnboarding()).start();
    }
}
