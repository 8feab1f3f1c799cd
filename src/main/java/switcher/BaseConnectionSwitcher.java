/*
 * Provides the queue-based logic for choosing which connection to try next: subclasses fill
 * pendingConnections in init, usually from loadConnections, and callers then call next repeatedly.
 * Each next either polls a new connection from the queue or, while the current connection's type
 * reports isAny and the sequence reports isResolved, hands out the current connection again with
 * its sequence advanced. currentConnection and sequence carry state between calls, so init must
 * run before next.
 */
package switcher;

import app.cashbox2.AppSettings;
import app.connection.ConnectionDao;
import app.connection2.ConnectionParameters;
import app.data.ObjectDatabaseHolder;
import app.error.CodedException;
import app.log.Logger;
import app.network.NetworkType;
import exceptions.ConnectionException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import sdk.errorcodes.NetworkError;

public abstract class BaseConnectionSwitcher implements ConnectionSwitcher {

    public static final String TAG = "BaseConnectionSwitcher";

    public final ConnectionDao dao = ObjectDatabaseHolder.getInstance()
            .getService()
            .getConnectionDao();

    public Queue<ConnectionParameters> pendingConnections = new ArrayDeque<>();
    public ConnectionParameters currentConnection = null;
    public NetworkType sequence = null;

    /**
     * Main connections sort before non-main ones, and within a group the older timestamp comes
     * first; two non-main entries stamped 100 and 200 compare as negative, so 100 is tried first.
     */
    public static int comparePriority(ConnectionParameters first, ConnectionParameters second) {
        if (first.isMainConnection() && !second.isMainConnection()) {
            return -1;
        }
        if (!first.isMainConnection() && second.isMainConnection()) {
            return 1;
        }
        return Long.compare(first.getTimestamp(), second.getTimestamp());
    }

    @Override
    public void add(ConnectionParameters parameters) {
        pendingConnections.add(parameters);
    }

    public List<ConnectionParameters> loadConnections() throws ConnectionException {
        List<ConnectionParameters> connections = dao.getAll();
        // With no stored connections, a default one built from AppSettings is saved and used when
        // that setting is enabled; otherwise the call fails. This branch needs the list from
        // getAll to accept add.
        if (connections.isEmpty()) {
            if (AppSettings.enabled) {
                ConnectionParameters connection = new ConnectionParameters(
                        "Aria 1",
                        AppSettings.bootloader,
                        AppSettings.kernel,
                        AppSettings.hardware,
                        AppSettings.firmware
                );
                dao.updateConnection(connection);
                connections.add(connection);
            } else {
                throw new ConnectionException(NetworkError.CANT_FIND_NEXT_CONNECTION);
            }
        }
        Collections.sort(connections, new ConnectionComparator());
        Logger.getInstance().debug(TAG, "All connections:");
        for (ConnectionParameters connection : connections) {
            Logger.getInstance().debug(TAG, connection.toString());
        }
        return connections;
    }

    @Override
    public ConnectionParameters next() throws CodedException {
        // Reading sequence here relies on it being non-null, which holds because withSequence sets
        // it before every earlier return.
        if (currentConnection != null
                && currentConnection.getConnectionType().isAny()
                && sequence.isResolved()) {
            return withSequence(currentConnection);
        }
        currentConnection = pendingConnections.poll();
        // Clearing sequence makes withSequence start again from the new connection's type instead
        // of continuing the previous one.
        sequence = null;
        if (currentConnection == null) {
            throw new ConnectionException(NetworkError.CANT_FIND_NEXT_CONNECTION);
        }
        Logger.getInstance().debug(TAG, "next nextConnection: " + currentConnection.toString());
        return withSequence(currentConnection);
    }

    /**
     * The first call for a connection resolves its type and later calls resolve the previous
     * result again; the returned copy carries that type, leaving the queued object unchanged.
     */
    public final ConnectionParameters withSequence(ConnectionParameters connection) {
        this.sequence = sequence == null
                ? currentConnection.getConnectionType().resolve()
                : sequence.resolve();
        ConnectionParameters result = new ConnectionParameters(connection);
        result.connectionType = this.sequence;
        return result;
    }
}
