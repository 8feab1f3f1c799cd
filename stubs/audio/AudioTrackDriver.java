// Stand-in for the audio-jack reader driver (audio.AudioTrackDriver, the maker's modem library that
// sends frames as audio on the headset output): here a frame goes to the device on the jack
// (peer), which answers through AudioBuffer.deliver. The link is up after start() while a wired
// headset (the reader) is plugged in.
package audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.function.Consumer;

public class AudioTrackDriver {
    public static volatile boolean connected;
    public static int sendLeading;
    public static int sendLeading2;
    public static int maxVolume;
    public static int sendPacketSize;
    public static int sendMode;
    /** The device on the jack: receives every frame written. */
    public static volatile Consumer<byte[]> peer;
    static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    public static void start() {
        AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        connected = audio != null && audio.isWiredHeadsetOn();
    }

    public static void write(byte[] data) {
        Consumer<byte[]> device = peer;
        if (connected && device != null && !AudioBuffer.muted) device.accept(data);
    }

    public static void release() {
        connected = false;
    }
}
