package com.torrovik.cardterminal.hal.i9100;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.selderix.sdk.beeper.BeeperImpl;

import app.log.Logger;

/**
 * Set of methods to emulate buzzer events.
 * For example-user press something and buzzer emit sound like positive-beep or negative-beep
 * See {@link BaseBuzzer}documentation to get more information.
 */
public class Buzzer implements BaseBuzzer {

    private static final String TAG = Buzzer.class.getName();

    /**
     * Error and success beeps differ only in the first startBeep argument; both pass 50 as the
     * second.
     */
    @Override
    public void beepError() {
        // Beeper failures are only logged, so a sound problem never reaches the caller.
        try {
            BeeperImpl.getInstance().startBeep(2,50);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void beepSuccess() {
        try {
            BeeperImpl.getInstance().startBeep(1, 50);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }
}
