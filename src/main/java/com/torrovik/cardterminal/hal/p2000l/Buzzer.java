package com.torrovik.cardterminal.hal.p2000l;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.tormerix.services.BeeperBinder;

public class Buzzer implements BaseBuzzer {

    private static final String TAG = Buzzer.class.getName();

    private static final int BEEP_OK_DURATION_MS = 150;
    private static final int BEEP_ERROR_DURATION_MS = 560;

    private BeeperBinder beeper;

    private ToneGenerator toneGen;

    private synchronized ToneGenerator toneGenerator() {
        if (toneGen == null) {
            toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        }
        return toneGen;
    }

    public Buzzer(BeeperBinder proxy) {

        this.beeper = proxy;
    }

    @Override
    public void beepError() {

        // One ToneGenerator is shared by all beeps, on the alarm stream at volume 100. Error
        // and success differ in tone and in duration: 560 ms against 150 ms.
        ToneGenerator toneGen = toneGenerator();

        toneGen.startTone(92, BEEP_ERROR_DURATION_MS);
    }

    @Override
    public void beepSuccess() {

        ToneGenerator toneGen = toneGenerator();

        toneGen.startTone(93, BEEP_OK_DURATION_MS);
    }
}
