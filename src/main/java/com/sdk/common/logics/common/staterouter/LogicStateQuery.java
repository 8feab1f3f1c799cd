/*
 * Tells which logic is active; StateRouter answers from activeLogic, so at most one query is true.
 */
package com.sdk.common.logics.common.staterouter;

public interface LogicStateQuery {

    boolean isInitLogic();

    boolean isPaymentLogic();
}
