/*
 * Cashbox listener that force-stops the global store through the router it was built with when
 * stop is signalled.
 */
package app.terminal4;

import com.sdk.common.logics.common.cashboxlogic.BaseCashboxListener;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.log.Logger;

public class ForceStopLogic<SR extends AppStateRouter> extends BaseCashboxListener<SR> {

    public static final String TAG = "a";

    public ForceStopLogic(SR stateRouter) {
        super(stateRouter);
    }

    @Override
    public void onStop() {
        Logger.getInstance().debug(TAG, "onClickForceStop");

        stateRouter.getGlobalManager().getStore().forceStop();
    }

    /**
     * Accepts a plain StateRouter and casts it to SR without a check.
     */
    public ForceStopLogic(StateRouter router) {
        super((SR) router);
    }

}
