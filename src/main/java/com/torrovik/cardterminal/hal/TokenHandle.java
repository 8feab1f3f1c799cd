/*
 * Wraps a LockGuard with no state of its own: release() calls its lock() and reset() calls its
 * unlock().
 */
package com.torrovik.cardterminal.hal;

import keystore.LockGuard;

public class TokenHandle {

    LockGuard delegate;

    public TokenHandle(LockGuard delegate) {
        this.delegate = delegate;
    }

    public final void release() {
        this.delegate.lock();
    }

    public final void reset() {
        this.delegate.unlock();
    }

}
