// Stand-in for the vendor POS SDK's com.pos.sdk.servicemanager.PosServiceManager: tells how many
// security processors (SP) the terminal has; this terminal has one.
package com.pos.sdk.servicemanager;

public class PosServiceManager {
    private static PosServiceManager instance;

    public static synchronized PosServiceManager getDefault() {
        if (instance == null) {
            instance = new PosServiceManager();
        }
        return instance;
    }

    public int getNumberOfSp() {
        return 1;
    }
}
