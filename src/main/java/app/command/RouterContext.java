/*
 * Gives commands the Android Context held in the state router's global store.
 */
package app.command;

import android.content.Context;

import com.sdk.common.logics.common.staterouter.StateRouter;

public final class RouterContext {

  public static Context getContext(final StateRouter stateRouter) {
    return stateRouter.getGlobalManager().getStore().getContext();
  }
}
