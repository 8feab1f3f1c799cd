/*
 * Reaches the app Context by way of the StateRouter singleton's global manager and that manager's
 * store.
 */
package app.startup;

import android.content.Context;

import com.sdk.common.logics.common.staterouter.StateRouter;

public final class AppContextProvider {
    public static Context getContext() {
        return StateRouter.getInstance().getGlobalManager().getStore().getContext();
    }
}
