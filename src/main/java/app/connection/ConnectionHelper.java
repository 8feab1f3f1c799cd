/*
 * Keeps a single main connection in ConnectionDao when rows are saved or removed, deciding the
 * flag before writing.
 */
package app.connection;

import app.connection2.ConnectionParameters;

public final class ConnectionHelper {
    public static void saveConnection(final ConnectionDao dao, final ConnectionParameters connection) {
        if (connection.isMainConnection()) {
            dao.clearMainConnection();
        } else {
            String mainConnectionId = dao.getMainConnectionId();
            // A non-main connection is promoted when no main exists yet or when it is already the
            // main; for example, the first saved connection always becomes main.
            if (mainConnectionId == null || mainConnectionId.equals(connection.getConnectionId())) {
                connection.setMainConnection(true);
            }
        }
        dao.insertConnection(connection);
    }

    public static void removeConnection(final ConnectionDao dao, String id, boolean isMainConnection) {
        dao.remove(id);
        // The newest remaining row inherits the flag; if none remains, the null id matches no row
        // and nothing is set.
        if (isMainConnection) {
            String latestId = dao.getLatestConnectionId();
            dao.setMainConnection(latestId);
        }
    }
}
