/*
 * Lifecycle contract for a terminal implementation: configure with an ActivityHolder, set an init
 * callback, start and stop.
 */
package com.sdk.common.logics.common;

import com.torrovik.cardterminal.hal.InitCallback;

import go.ActivityHolder;

public interface TerminalLogic {
    void configure(ActivityHolder activity);
    void start();
    void stop();
    void setInitCallback(InitCallback callback);
}
