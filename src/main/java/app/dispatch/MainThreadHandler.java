package app.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the Bluetooth listeners whose events must reach the caller on the main thread: invoke
 * hands the event's values to onMain there (at once when already on it).
 */
public abstract class MainThreadHandler {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onMain(Object... result);

    public void invoke(final Object... result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMain(result);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onMain(result);
                }
            });
        }
    }
}
