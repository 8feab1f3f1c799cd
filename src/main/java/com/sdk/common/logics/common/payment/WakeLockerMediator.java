/*
 * Acquire and release pair for a wake lock, which BasePaymentLogic exposes through
 * getWakeLockerMediator.
 */
package com.sdk.common.logics.common.payment;

public interface WakeLockerMediator {

    void acquireWakeLock();

    void releaseWakeLock();
}
