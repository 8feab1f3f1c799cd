package bluetooth.callback;

import app.dispatch.MainThreadHandler;

public abstract class NamedIntCallback extends MainThreadHandler {

    @Override
    public void onMain(Object... result) {
        // Expects a String and then an Integer. A null second value throws when it is unboxed.
        onNamedInt((String)result[0], (Integer)result[1]);

    }

    /**
     * Called when a callback method needs to report a string and int.
     */
    public abstract void onNamedInt(String name, int value);

}
