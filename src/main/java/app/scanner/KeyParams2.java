package app.scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a decode; paused screens do not count down.
 */
public final class KeyParams2 {

    public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public KeyParams2(Activity activity) {
        this.activity = activity;
        onDecode();
    }

    /** Restarts the countdown. */
    public synchronized void onDecode() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public synchronized void onPause() {
        handler.removeCallbacks(finisher);
    }

    public synchronized void onResume() {
        onDecode();
    }

    public synchronized void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
