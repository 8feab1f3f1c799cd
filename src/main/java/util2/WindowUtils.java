/*
 * Sets up windows and dialogs for full-screen use: sticky immersive mode, blur behind and
 * keep-screen-on. It also offers a 0–255 brightness setter and a key listener that swallows the
 * volume keys. setupDialog and setupWindow apply the same three window settings, and setupDialog
 * also attaches the volume-key listener.
 */
package util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

  public static final int IMMERSIVE_FLAG = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

  public static void setActivityBrightness(Activity activity, int brightness){
    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
    // Maps a 0–255 level onto the window's fractional brightness: 128 gives about 0.502, and 255
    // gives 1.0.
    float k = 1/255f;
    attributes.screenBrightness = k * brightness;
    activity.getWindow().setAttributes(attributes);
  }

  public static void setVolumeKeyListener(Dialog dialog){
    dialog.setOnKeyListener(new VolumeKeyListener());
  }

  /**
   * Adds {@link #IMMERSIVE_FLAG} to the view's system UI visibility.
   */
  public static void hideSystemUi(View view) {
    // The flags are ORed in, so visibility bits already set on the view are kept.
    int visibility = view.getSystemUiVisibility() | IMMERSIVE_FLAG;
    view.setSystemUiVisibility(visibility);
  }

  public static void setBlurBehindFlag(Window window) {
    if (window != null) {
      window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }
  }

  public static void setupDialog(Dialog dialog) {
    Window window = dialog.getWindow();
    // A dialog without a window is left untouched, and it gets no key listener either.
    if (window != null) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      setBlurBehindFlag(window);
      hideSystemUi(window.getDecorView());
      dialog.setOnKeyListener(new VolumeKeyListener());
    }
  }
  public static void setupWindow(Window window) {
    setBlurBehindFlag(window);
    hideSystemUi(window.getDecorView());
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /** Consumes the volume keys so they do not change the volume while a dialog is shown. */
  public static final class VolumeKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Returning true consumes the key; the action is not checked, so one press logs once for its
      // down event and once for its up event.
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        Logger.error("onKeyDown", "KEYCODE_VOLUME_DOWN");
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        Logger.error("onKeyDown", "KEYCODE_VOLUME_UP");
        return true;
      } else {
        return false;
      }
    }

  }
}
