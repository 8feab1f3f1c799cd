/*
 * Success or failure report; BaseInitLogic.failureInit calls onFail, and StateRouter implements
 * the interface.
 */
package com.sdk.common.logics.common.staterouter;

public interface ResultCallback {

    void onSuccess();

    void onFail();
}
