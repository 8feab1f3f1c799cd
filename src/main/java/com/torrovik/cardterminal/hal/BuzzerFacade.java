/*
 * Singleton that forwards beep requests to the buzzer of the current AbstractTerminal, looked up
 * afresh on every call rather than cached.
 */
package com.torrovik.cardterminal.hal;

public class BuzzerFacade {
    static volatile BuzzerFacade currentInstance;
    private static final Object instanceLock = new Object();
    /**
     * Lazily creates the single instance; the second null check under the lock stops two racing
     * threads from each creating one.
     */
    public static BuzzerFacade getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new BuzzerFacade();
                }
            }
        }
        return currentInstance;
    }

    public void beepError2() {
        AbstractTerminal.getInstance().getBuzzer().beepError();
    }

    public void beepSuccess2() {
        AbstractTerminal.getInstance().getBuzzer().beepSuccess();
    }
}
