/*
 * Sounds error and success beeps through a beeper fetched once from the app context when the
 * object is built; beepError passes 2 to it and beepSuccess passes 1.
 */
package com.torrovik.cardterminal.hal.morefun;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.sdk.common.logics.common.staterouter.StateRouter;

import beeper.Beeper;

public class Buzzer implements BaseBuzzer {

    Beeper beeper;

    public Buzzer(){
        try {
            beeper = DeviceHelper.getBeeper(StateRouter.getInstance().getGlobalManager().getStore().getContext());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void beepError() {
        // A RemoteException is swallowed here, so the caller never learns that a beep failed.
        try {
            beeper.beep(2);
        } catch (RemoteException remoteException) {
        }
    }

    @Override
    public void beepSuccess() {
        try {
            beeper.beep(1);
        } catch (RemoteException remoteException) {
        }
    }
}
