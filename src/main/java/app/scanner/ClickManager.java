/*
 * Gives touch feedback as a full-volume click on the system stream plus a 200 ms vibration.
 * refreshSettings turns sound on only in normal ringer mode, always turns vibration on and lazily
 * builds one prepared MediaPlayer. playFeedback reuses that player; the completion callback
 * rewinds it and the error callback either finishes the activity or rebuilds it. The four
 * synchronized methods share the object's lock, so the player is not released while another of
 * them uses it.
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
 * Manages click sounds and vibrations.
 */
public class ClickManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {
    public static final String TAG = BeepManager.class.getSimpleName();
    public static final float CLICK_VOLUME = 1.0f;
    public static final long VIBRATE_MS = 200L;

    public final Activity activity;
    /**
     * Null before the first refresh, after close or a non-fatal error, and whenever createPlayer
     * failed to load the click.
     */
    public MediaPlayer mediaPlayer;
    public boolean playClick;
    public boolean vibrate;

    public ClickManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        // Must follow the null assignment so the first refresh builds the player when sound is
        // allowed.
        refreshSettings();
    }

    public static boolean shouldPlaySound(SharedPreferences sharedPreferences, Context activity) {
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Normal ringer mode is the only one that returns true; silent and vibrate modes both give
        // false.
        return audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public final MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(NativeFileIo.getResourceId(context, "raw", "click"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor can be closed once setDataSource returns; finally also closes it
                // when setDataSource throws.
                file.close();
            }
            mediaPlayer.setVolume(CLICK_VOLUME, CLICK_VOLUME);
            // prepare blocks until the player is ready, so a later start plays without delay.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            Logger.error(getClass(), e.getMessage());
            // The failed player is released and null returned, leaving playFeedback to vibrate
            // without sound.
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
        // When the click has finished playing, rewind to queue up another one.
        mp.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // we are finished, so finish
            activity.finish();
        } else {
            // possibly media player error, so release and recreate
            mp.release();
            mediaPlayer = null;
            refreshSettings();
        }
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
        // well.
        return true;
    }

    public synchronized void playFeedback() {
        // Vibration below runs whether or not sound played.
        if (playClick && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public final synchronized void refreshSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playClick = shouldPlaySound(prefs, activity);
        vibrate = true;
        if (playClick && mediaPlayer == null) {
            // Lets the hardware volume keys adjust the system stream the click uses while this
            // activity is in front.
            activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
            mediaPlayer = createPlayer(activity);
        }
    }
}
