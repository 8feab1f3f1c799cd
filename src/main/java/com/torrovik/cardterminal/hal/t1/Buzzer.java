/*
 * Gives audible feedback through the platform beeper service: the error and success signals each
 * make one beep call with different first arguments. A RemoteException is only printed, so callers
 * never see a failure.
 */
package com.torrovik.cardterminal.hal.t1;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;

public class Buzzer implements BaseBuzzer {

    private AidlBuzzer iBeeper;

    public Buzzer(AidlBuzzer iBeeper) {
        this.iBeeper = iBeeper;
    }

    @Override
    public void beepError() {
        try {
            iBeeper.beep(4, 500);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beepSuccess() {
        try {
            iBeeper.beep(1, 500);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
