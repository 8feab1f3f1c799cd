/*
 * Fallback isolated service that only logs: isAvailable always reports false and reset changes
 * nothing.
 */
package com.torrovik.cardterminal.hal;

import app.log.Logger;

public class DefaultIsolatedService implements BaseIsolatedService {

    private static final String TAG = "DefaultIsolatedService";

    @Override
    public boolean isAvailable() {
        Logger.getInstance().info(TAG, "a is not implemented");
        return false;
    }

    @Override
    public void reset() {
        Logger.getInstance().info(TAG, "d is not implemented");
    }
}
