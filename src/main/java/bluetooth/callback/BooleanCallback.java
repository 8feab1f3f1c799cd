package bluetooth.callback;

import app.dispatch.MainThreadHandler;

public abstract class BooleanCallback extends MainThreadHandler {

    @Override
    public void onMain(Object... result) {
        // The first result must be a non-null Boolean, or the cast or unboxing fails.
        onBoolean((boolean)result[0]);

    }

    /**
     * Called when a callback method needs to report a single boolean value.
     */
    public abstract void onBoolean(boolean value);

}
