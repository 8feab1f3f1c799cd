package app.common;

import android.content.Intent;

public class IntentException extends Exception {
    public final Intent intent;

    public IntentException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** Returns a copy of the stored intent. */
    public Intent getIntent() {
        // Copying keeps callers of this method from changing the stored intent.
        return new Intent(this.intent);
    }
}
