/*
 * Sounds the beeper through a BasicOpt handle; the error and success beeps differ only in the
 * value passed as the third argument to draw, BEEP_ERROR_DURATION_MS (1000) versus
 * BEEP_OK_DURATION_MS (300). A RemoteException from draw is logged with its stack trace and never
 * reaches the caller.
 */
package com.torrovik.cardterminal.hal.p2;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseBuzzer;

import hw.basicopt.BasicOpt;

import app.log.Logger;

public class Buzzer implements BaseBuzzer {
    private static final String TAG = Buzzer.class.getName();
    private static final int BEEP_OK_DURATION_MS = 300;
    private static final int BEEP_ERROR_DURATION_MS = 1000;
    private BasicOpt basicOptV2;

    public Buzzer(BasicOpt basicOptV2) {
        this.basicOptV2 = basicOptV2;
    }

    @Override
    public void beepError() {

        try {
            // Only the third argument differs from beepSuccess; the other values are passed
            // unchanged.
            basicOptV2.draw(1, 3000, BEEP_ERROR_DURATION_MS, 0);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Error beepError: " + android.util.Log.getStackTraceString(e));
        }
    }

    @Override
    public void beepSuccess() {

        try {
            basicOptV2.draw(1, 3000, BEEP_OK_DURATION_MS, 0);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Error beepSuccess: " + android.util.Log.getStackTraceString(e));
        }
    }

}
