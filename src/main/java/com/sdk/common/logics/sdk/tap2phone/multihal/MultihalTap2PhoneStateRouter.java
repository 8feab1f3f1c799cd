/*
 * Builds the single multihal state router and wires it to a force-stop logic, an onboarding
 * mediator, a result mapper, and the multihal init and payment singletons. It reuses
 * SdkStateRouter behaviour unchanged and adds only this factory.
 */
package com.sdk.common.logics.sdk.tap2phone.multihal;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AriaResultMapper;
import com.sdk.common.logics.sdk.ForceStopLogic;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;
import com.sdk.common.logics.sdk.SdkStateRouter;

import app.core.GlobalManager;

import app.terminal3.TerminalFormLogic;

public class MultihalTap2PhoneStateRouter extends SdkStateRouter {

    private static final String TAG = "MultihalTap2PhoneStateRouter";

    public static MultihalTap2PhoneStateRouter getInstance(GlobalManager globalManager) {

        if (ourInstance == null) {
            synchronized (StateRouter.instanceLock) {
                if (ourInstance == null) {
                    final MultihalTap2PhoneStateRouter router = new MultihalTap2PhoneStateRouter();
                    // ourInstance is assigned before init so that the collaborators built below
                    // receive this same router. A thread passing the unsynchronised outer null
                    // check meanwhile can obtain the router before init has finished.
                    ourInstance = router;
                    // The router is passed twice here, and the resulting form logic becomes the
                    // payment logic's terminal fragment logic.
                    final TerminalFormLogic formLogic = TerminalFormLogic.getInstance(router, router, globalManager.getStore());
                    ourInstance.init(globalManager,
                            new ForceStopLogic<>((MultihalTap2PhoneStateRouter) ourInstance),
                            new SdkOnboardingMediator(),
                            new AriaResultMapper(ourInstance),
                            MultihalTap2PhoneInitLogic.getMultihalInstance(ourInstance),
                            MultihalTap2PhonePaymentLogic.getMultihalInstance(formLogic));

                }
            }
        }

        return (MultihalTap2PhoneStateRouter) ourInstance;
    }
}
