/*
 * Implements ConnectionSwitcher with methods that only log an error: add discards the given
 * parameters, and next returns null rather than throwing, so a caller receives neither a
 * connection nor an exception.
 */
package switcher;

import android.content.Context;
import app.connection2.ConnectionParameters;
import app.log.Logger;

public class DefaultSwitcher extends BaseConnectionSwitcher {

    public static final String TAG = "DefaultSwitcher";

    @Override
    public void init(Context context) {
        Logger.getInstance().error(TAG, "The method init() is not implemented yet. Implementation is required to handle the next action.");
    }

    @Override
    public void add(ConnectionParameters parameters) {
        Logger.getInstance().error(TAG, "The method add() is not implemented yet. Implementation is required to handle the next action.");
    }

    @Override
    public ConnectionParameters next() {
        Logger.getInstance().error(TAG, "The method next() is not implemented yet. Implementation is required to handle the next action.");
        return null;
    }
}
