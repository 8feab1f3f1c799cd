// Stand-in for the audio-jack reader driver's receive side (audio.AudioBuffer): the bytes decoded
// from the microphone input, queued for the link's read().
package audio;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioBuffer {
    public static final ConcurrentLinkedQueue<Byte> queue = new ConcurrentLinkedQueue<>();
    public static volatile boolean muted;
    public static int audioSource = 1;
    public static int[] deviceFlags = new int[3];
    public static int bpsBase;
    public static boolean saveAudio;
    public static boolean debug;

    public static void setDeviceFlags(int[] flags) {
        deviceFlags = flags.clone();
    }

    public static void setBpsBase(int base) {
        bpsBase = base;
    }

    public static void configure(boolean save, boolean debugOn) {
        saveAudio = save;
        debug = debugOn;
    }

    /** The bytes the device on the jack sent. */
    public static void deliver(byte[] data) {
        for (byte b : data) queue.add(b);
    }

    public static void reset() {
        queue.clear();
        muted = true;
    }
}
