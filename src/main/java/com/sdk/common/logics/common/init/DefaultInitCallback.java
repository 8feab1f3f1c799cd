/*
 * Fallback InitCallback that BaseInitLogic installs when no callback is given; both methods only
 * write an error-level log line under logTag.
 */
package com.sdk.common.logics.common.init;

import com.torrovik.cardterminal.hal.InitCallback;

import app.log.Logger;

public class DefaultInitCallback implements InitCallback {

    public static final String logTag = "a";

    @Override
    public void onError(Throwable error) {
        Logger.getInstance().error(logTag, "onError is not implemented");
    }

    @Override
    public void onSuccess() {
        Logger.getInstance().error(logTag, "onSuccess is not implemented");
    }
}
