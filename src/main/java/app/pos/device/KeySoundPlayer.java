/*
 * Plays a short key-click sound through a SoundPool held by one lazily created shared instance.
 * load must run before play, because play uses the pool and the sample id that load sets.
 */
package app.pos.device;

import android.media.SoundPool;

import logging.Logger;

import barcode.LogHelper;

/**
 * 按键音频播放
 * 
 */
public class KeySoundPlayer
{
    public int streamId;
    
    public SoundPool soundPool = null;
    
    public int soundId = 0;
    
    // 音量加载在0到1.0之间
    public static final float VOLUME = 1.0f;
    
    public static final int PRIORITY = 2000;
    
    // 不循环
    public static final int LOOP_NONE = 0;
    
    public static KeySoundPlayer instance = null;
    
    public static KeySoundPlayer getInstance()
    {
        if (instance == null)
        {
            instance = new KeySoundPlayer();
        }
        return instance;
    }

    public void load()
    {
        // The first constructor argument limits the pool to one simultaneous stream, and each call
        // to load builds a new pool.
        soundPool = new SoundPool(1, 1, 0);
        // load returns the sample id before decoding finishes. The listener below only logs
        // completion, and nothing here waits for it.
        soundId = soundPool.load("/sdcard/tormerix/radio/click.wav", 2000);

        Logger.debug(getClass(), "载入密码键盘音频  id = " + soundId);
        LogHelper.logAppended(new StringBuilder("Load the password keyboard audio  id = "), soundId, getClass());
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
            {
                Logger.debug(getClass(), "载入密码键盘音频完成!");
                Logger.debug(getClass(), "Load password keyboard audio complete!");
            }
        });
    }
    
    /**
     * load must run first, because soundPool is null until then.
     */
    public void play()
    {
        Logger.debug(getClass(), "播放音频  id = " + soundId);
        LogHelper.logAppended(new StringBuilder("Playback of audio  id = "), soundId, getClass());
        // VOLUME is used for both channels and also as the playback rate, where 1.0 means normal
        // speed. SoundPool returns stream id 0 when playback fails.
        streamId = soundPool.play(soundId, VOLUME, VOLUME, PRIORITY,
                LOOP_NONE, VOLUME);
        Logger.debug(getClass(), "播放音频  ret = " + streamId);
        LogHelper.logAppended(new StringBuilder("Playback of audio  ret = "), streamId, getClass());
    }
}
