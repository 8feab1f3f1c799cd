/*
 * Singleton entry point that hands out the buzzer, card reader, LED and crypto facades, each
 * itself a lazily created singleton, and reads the serial number from the current
 * AbstractTerminal.
 */
package com.torrovik.cardterminal.hal;

public class TerminalFacade {
    static volatile TerminalFacade currentInstance;
    private static final Object instanceLock = new Object();
    public static TerminalFacade getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new TerminalFacade();
                }
            }
        }
        return currentInstance;
    }

    /**
     * Each getter calls the target's getInstance, so repeated calls return the same facade object
     * rather than a new one.
     */
    public BuzzerFacade getBuzzerFacade() {
        return BuzzerFacade.getInstance();
    }

    public CardReaderFacade getCardReaderFacade() {
        return CardReaderFacade.getInstance();
    }

    public LedFacade getLedFacade() {
        return LedFacade.getInstance();
    }

    public CryptoFacade getCryptoFacade() {
        return CryptoFacade.getInstance();
    }

    public String getSerialNumber() {
        return AbstractTerminal.getInstance().getSN();
    }
}
