/*
 * Sounds the device beeper through one of two backends chosen per call by
 * DeviceFeature.usesSoundManager: the ClockSource object or the native Ddi call. Negative
 * durations are ignored, and exceptions, missing native methods and unloaded native libraries are
 * caught and printed instead of propagating.
 */
package sound;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import app.device2.DeviceFeature;

import util3.Logger;

public class SoundBeeper implements Beeper {

    public Context context;
    public final ClockSource soundManager;

    public SoundBeeper(Context context) {
        this.context = context;
        soundManager = new ClockSource();
    }

    /**
     * @param freq     is pitch-heighter
     * @param duration is length of sound
     */
    @Override
    public void beepPacked(short freq, short duration) {
        if (duration < 0) return;
        try {
            // On this path freq is ignored; only duration is used.
            if (DeviceFeature.usesSoundManager()) {
                soundManager.beep(duration);
            } else {
                packedShort(freq, duration);
                return;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private void packedShort(short freq, short duration) {
        // upper 16 bits carry freq, the low 16 bits duration
        int packed = (freq << 16) | duration & 0xFFFF;
        Ddi.ddi_sys_set_beep(packed);
    }

    @Override
    public void beep(int duration) {
        if (duration < 0) return;
        try {
            if (DeviceFeature.usesSoundManager()) {
                Logger.log("mSoundManager beep");
                soundManager.beep(duration);
                return;
            } else {
                Logger.log("ddi_sys_set_beep {}");
                // Here the plain duration is passed as is, without a frequency in the upper bits.
                Ddi.ddi_sys_set_beep(duration);
                return;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
