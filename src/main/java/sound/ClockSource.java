package sound;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The sound manager of models without a Ddi beeper: plays a beep tone on the system stream.
 */
public class ClockSource {
    public ToneGenerator tone;

    public ClockSource() {
        try {
            tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        } catch (RuntimeException e) {
            tone = null;
        }
    }

    /** Plays a beep of the given length in ms. */
    public void beep(int duration) {
        if (tone != null && duration > 0) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, duration);
        }
    }

    /** Starts the key tone: a short beep of the given length in ms. */
    public void start(int duration) {
        beep(duration);
    }
}
