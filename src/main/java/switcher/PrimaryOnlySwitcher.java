/*
 * Queues only the first connection after sorting, a main one when any exists, so after it is used
 * next fails unless the base class reuses it.
 */
package switcher;

import android.content.Context;
import app.connection2.ConnectionParameters;
import exceptions.ConnectionException;

import java.util.List;

public class PrimaryOnlySwitcher extends BaseConnectionSwitcher {

    public static final String TAG = "PrimaryOnlySwitcher";

    @Override
    public void init(Context context) throws ConnectionException {
        List<ConnectionParameters> connections = loadConnections();
        add(connections.get(0));
    }
}
