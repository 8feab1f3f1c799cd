/*
 * Adapts the device's UBeeper service to BaseBuzzer. The error and success beeps differ only in
 * the value passed to startBeep, 1000 against 2000. A RemoteException from the service is logged
 * with its stack trace and swallowed, so neither method ever reports a failed beep to its caller.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.usdk.apiservice.aidl.beeper.UBeeper;

import app.log.Logger;

public class Buzzer implements BaseBuzzer {
    private final String TAG = Buzzer.class.getCanonicalName();

    private final UBeeper beeper;
    private final Logger logger;

    public Buzzer(UBeeper beeper) {
        this.beeper = beeper;
        this.logger = Logger.getInstance();
    }

    @Override
    public void beepError() {
        try {
            beeper.startBeep(1000);
        } catch (RemoteException e) {
            logger.error(TAG, "BeepError exception " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void beepSuccess() {
        try {
            beeper.startBeep(2000);
        } catch (RemoteException e) {
            logger.error(TAG, "BeepSuccess exception " + Log.getStackTraceString(e));
        }
    }
}
