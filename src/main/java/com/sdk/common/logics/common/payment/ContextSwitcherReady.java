package com.sdk.common.logics.common.payment;

public interface ContextSwitcherReady {

    boolean isContextSwitcherReady();
}
