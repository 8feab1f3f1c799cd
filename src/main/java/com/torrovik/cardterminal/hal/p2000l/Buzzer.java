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

    public Buzzer(BeeperBinder proxy) {

        this.beeper = proxy;
    }

    @Override
    public void beepError() {

        // A new ToneGenerator is created for each beep, on the alarm stream at volume 100. Error
        // and success differ in tone and in duration: 560 ms against 150 ms.
        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 100);

        toneGen.startTone(92, BEEP_ERROR_DURATION_MS);
    }

    @Override
    public void beepSuccess() {

        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 100);

        toneGen.startTone(93, BEEP_OK_DURATION_MS);
    }
}
