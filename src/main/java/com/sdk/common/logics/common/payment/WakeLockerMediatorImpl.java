/*
 * Forwards both calls unchanged to the WakeLockHelper obtained from getInstance when this object
 * is created.
 */
package com.sdk.common.logics.common.payment;

import com.sdk.common.utils.WakeLockHelper;

public class WakeLockerMediatorImpl implements WakeLockerMediator {

    public WakeLockHelper wakeLocker = WakeLockHelper.getInstance();

    @Override
    public void acquireWakeLock() {
        wakeLocker.acquireWakeLock();
    }

    @Override
    public void releaseWakeLock() {
        wakeLocker.releaseWakeLock();
    }
}
