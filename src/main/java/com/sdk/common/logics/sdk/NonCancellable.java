/*
 * A Cancellable that never reports cancellation; both constructors do nothing, and the int
 * argument is ignored.
 */
package com.sdk.common.logics.sdk;

import rkl.onboarding.Cancellable;

final public class NonCancellable implements Cancellable {
    public NonCancellable() {
    }

    @Override
    public final boolean cancelled() {
        return false;
    }

    public NonCancellable(int ignored) {
    }
}
