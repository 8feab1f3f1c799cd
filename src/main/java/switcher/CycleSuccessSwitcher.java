/*
 * Queues every stored connection in priority order but first moves the one whose id matches the
 * saved successful-connection id to the front, so next tries it first.
 */
package switcher;

import android.content.Context;
import app.connection2.ConnectionParameters;
import connection.settings.ConnectionSettings;
import exceptions.ConnectionException;

import java.util.ArrayDeque;
import java.util.List;

public class CycleSuccessSwitcher extends BaseConnectionSwitcher {

    public final List<ConnectionParameters> preferSavedConnection(Context context) throws ConnectionException {
        List<ConnectionParameters> connections = loadConnections();

        String id = ConnectionSettings.getInstance().getSuccessConnectionId(context);
        // With no saved id, or one matching no connection, the sorted order is kept; sorted A, B,
        // C with a saved id of C becomes C, A, B.
        if (id != null) {
            for (int i = 0; i < connections.size(); ++i) {
                ConnectionParameters connection = connections.get(i);
                if (id.equals(connection.getConnectionId())) {
                    connections.remove(i);
                    connections.add(0, connection);
                    break;
                }
            }
        }
        return connections;
    }

    @Override
    public void init(Context context) throws ConnectionException {
        pendingConnections = new ArrayDeque<>(preferSavedConnection(context));
    }
}
