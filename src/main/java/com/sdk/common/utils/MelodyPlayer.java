/*
 * Plays a sound for a melody code. "0" and "100" map to the buzzer's success and error beeps. Any
 * other value is first looked up as a file in conffiles and played with MediaPlayer, and if no
 * file is found it is read as a number.
 */
package com.sdk.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;

import app.log.Logger;
import app.storage2.FilesUtils;

import java.io.File;

public class MelodyPlayer {
  public static final String TAG = "com.sdk.common.utils.l";

  public static void playMelody(String melody, Context context) {
    if (melody.equals("0")) {
      AbstractTerminal.getInstance().getBuzzer().beepSuccess();
    } else if (melody.equals("100")) {
      AbstractTerminal.getInstance().getBuzzer().beepError();
    } else {
      File melodyFile = FilesUtils.getFile(context, "conffiles", melody);

      if (melodyFile != null) {
        MediaPlayer melodyMediaPlayer =
            MediaPlayer.create(context, Uri.parse(melodyFile.getAbsolutePath()));
        if (melodyMediaPlayer != null) {
          // The player is released when playback completes, and no reference to it is kept
          // elsewhere.
          melodyMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              mp.release();
            }
          });
          melodyMediaPlayer.start();
        }
      } else {
        try {
          int melodyIndex = Integer.parseInt(melody);
          // In the numeric fallback, values below 100 give a success beep, 100 to 199 give an
          // error beep, and 200 and up stay silent; for example, "150" gives an error beep.
          if (melodyIndex < 100)
            AbstractTerminal.getInstance().getBuzzer().beepSuccess();
          else if (melodyIndex < 200)
            AbstractTerminal.getInstance().getBuzzer().beepError();
        } catch (NumberFormatException e) {
          Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
      }
    }
  }
}
