/*
 * Gives every subclass one static ActivityHolder, set through setConfig and read through
 * getConfig; both constructors do nothing.
 */
package com.sdk.common.logics.common;

import go.ActivityHolder;

public abstract class LogicBase {

    protected static ActivityHolder config;

    public LogicBase() {}

    public static ActivityHolder getConfig() {
        return config;
    }

    public static void setConfig(final ActivityHolder config) {
        LogicBase.config = config;
    }

    public LogicBase(int i) {}

}
