/*
 * Contract for connection switchers: init prepares candidates from a context, add queues another
 * one, and next returns the connection to try.
 */
package switcher;

import android.content.Context;
import app.connection2.ConnectionParameters;
import app.error.CodedException;
import exceptions.ConnectionException;

public interface ConnectionSwitcher {
    void init(Context context) throws ConnectionException;
    void add(ConnectionParameters parameters);
    ConnectionParameters next() throws CodedException;
}
