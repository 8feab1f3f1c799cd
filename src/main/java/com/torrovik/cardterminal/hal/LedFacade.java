/*
 * Singleton that passes integer LED and colour codes straight to the current terminal's LED, with
 * no checking and no mapping to the BaseLED enums.
 */
package com.torrovik.cardterminal.hal;

public class LedFacade {
    static volatile LedFacade currentInstance;
    private static final Object instanceLock = new Object();
    public static LedFacade getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new LedFacade();
                }
            }
        }
        return currentInstance;
    }

    public void controlLed(int led, int color) {
        AbstractTerminal.getInstance().getLED().controlLED(led, color);
    }
}
