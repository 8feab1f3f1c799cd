package keystore;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the token file of the keystore encrypter: one holder at a time, reentrant for the thread
 * that holds it.
 */
public class LockGuard {

    private final ReentrantLock lock;

    public LockGuard(ReentrantLock lock) {
        this.lock = lock;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
