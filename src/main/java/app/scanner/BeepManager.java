/*
 * Gives scan feedback as a quiet beep on the music stream plus a 200 ms vibration. The beep comes
 * from one prepared MediaPlayer that is reused. refreshSettings enables sound only in normal
 * ringer mode and lazily builds that player; playFeedback starts it. The callbacks rewind the
 * player or rebuild it. close, onError, playFeedback and refreshSettings share the object's lock
 * around mediaPlayer.
 */
package app.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.Closeable;
import java.io.IOException;

import app.pos.device.NativeFileIo;
import logging.Logger;

/**
 * Manages beeps and vibrations.
 */
public class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {
    public static final String TAG = "a";
    public static final float BEEP_VOLUME = 0.1f;
    public static final long VIBRATE_MS = 200L;
    public final Activity activity;
    public boolean playBeep;
    public boolean vibrate;
    /**
     * Null before the first refresh, after close or a non-fatal error, and when loading the sound
     * failed.
     */
    public MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        // mediaPlayer must already be null here so the first refresh builds the player when sound
        // is allowed.
        refreshSettings();
    }

    public static boolean shouldPlaySound(SharedPreferences sharedPreferences, Context activity) {
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Only normal ringer mode returns true; silent and vibrate modes both turn the beep off.
        return audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public final MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(NativeFileIo.getResourceId(context, "raw", "beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The player no longer needs the descriptor once setDataSource returns, and
                // finally closes it even when setDataSource throws.
                file.close();
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            Logger.error(getClass(), e.getMessage());
            // On a load failure the half-built player is released and null returned, so
            // playFeedback still vibrates but plays no sound.
            mediaPlayer.release();
            return null;
        }
    }

    @Override
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so the next start replays the beep from its beginning.
        mp.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            this.activity.finish();
        } else {
            mp.release();
            mediaPlayer = null;
            refreshSettings();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public synchronized void playFeedback() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public final synchronized void refreshSettings() {
        this.playBeep = shouldPlaySound(PreferenceManager.getDefaultSharedPreferences(this.activity), this.activity);
        this.vibrate = true;
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys adjust the music stream the beep uses while this
            // activity is in front.
            this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = createPlayer(this.activity);
        }
    }
}
