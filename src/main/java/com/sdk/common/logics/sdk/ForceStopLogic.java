/*
 * Handles a force-stop request according to which logic the state router has active. During
 * payment it cancels the terminal form with a user-cancelled code and leaves the shutdown for
 * later. During initialization it stops the store and the cashbox service at once.
 */
package com.sdk.common.logics.sdk;

import com.sdk.common.logics.common.cashboxlogic.BaseCashboxListener;
import com.sdk.common.ui.FormResult;

import app.error.ErrorCode;

import app.log.Logger;

public class ForceStopLogic<SR extends SdkStateRouter> extends BaseCashboxListener<SR> {

    private static final String TAG = ForceStopLogic.class.getSimpleName();

    public ForceStopLogic(SR stateRouter) {
        super(stateRouter);
    }

    @Override
    public void onStop() {
        Logger.getInstance().debug(TAG, "onClickForceStop");

        if (stateRouter.isPaymentLogic()){
            // SdkStateRouter.onDestroy reads and clears this flag, then stops the service and the
            // cashbox.
            stateRouter.setStopCashboxOnDestroy(true);

            FormResult formResult = new FormResult("", "",
                    ErrorCode.CommonError.ERROR_USER_CANCELLED.code());

            stateRouter.getPaymentLogic()
                    .getTerminalFragmentLogic()
                    .setFormResult(formResult);

            return;
        }

        // When neither logic is active, the call only logs.
        if (stateRouter.isInitLogic()) {
            stateRouter.getGlobalManager().getStore().prepareStop();
            stateRouter.getCashboxLogic().stopService();
            stateRouter.getGlobalManager().getStore().stopCashbox();
        }
    }
}
