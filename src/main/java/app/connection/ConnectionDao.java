/*
 * Room data-access interface over the connection_parameters table. It offers observable and
 * blocking reads ordered by timestamp, updates to the main_connection flag, deletes and an upsert.
 * updateConnection runs ConnectionHelper.saveConnection inside one transaction, so clearing the
 * old main flag, reading the current main id and the REPLACE insert commit together.
 */
package app.connection;

import androidx.lifecycle.LiveData;

import java.util.List;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import app.connection2.ConnectionParameters;

@Dao
public interface ConnectionDao {

    /**
     * The LiveData variant re-emits the whole ordered list whenever the table changes, while
     * getAll returns the same rows synchronously.
     */
    @Query("SELECT * FROM connection_parameters ORDER BY timestamp")
    LiveData<List<ConnectionParameters>> observeAll();

    @Query("SELECT * FROM connection_parameters ORDER BY timestamp")
    List<ConnectionParameters> getAll();

    @Query("SELECT * FROM connection_parameters WHERE id = :id")
    LiveData<ConnectionParameters> observeConnection(String id);

    /**
     * Clears the flag on every row; saveConnection calls it before inserting a new main
     * connection, so at most one row is left with main_connection = 1.
     */
    @Query("UPDATE connection_parameters SET main_connection = 0")
    void clearMainConnection();

    @Query("UPDATE connection_parameters SET main_connection = :main_connection WHERE id = :id")
    void setMainFlag(String id, boolean main_connection);

    @Query("SELECT * FROM connection_parameters WHERE main_connection = 1 LIMIT 1")
    ConnectionParameters getMainConnection();

    @Query("SELECT id FROM connection_parameters WHERE main_connection = 1 LIMIT 1")
    String getMainConnectionId();

    @Query("UPDATE connection_parameters SET main_connection = 1 WHERE id = :id")
    void setMainConnection(String id);

    @Query("SELECT name FROM connection_parameters")
    List<String> getConnectionNames();

    /**
     * Newest row by timestamp, or null on an empty table, which removeConnection passes straight
     * to setMainConnection.
     */
    @Query("SELECT id FROM connection_parameters ORDER BY timestamp DESC LIMIT 1")
    String getLatestConnectionId();

    @Query("DELETE FROM connection_parameters WHERE id = :id")
    void remove(String id);

    @Query("DELETE FROM connection_parameters")
    void clear();

    /**
     * The helper's read-then-write sequence runs as one database transaction.
     */
    @Transaction
    default void updateConnection(final ConnectionParameters connection) {
        ConnectionHelper.saveConnection(this, connection);
    }

    /**
     * REPLACE removes any row this one conflicts with before inserting, so re-saving an existing
     * connection overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConnection(final ConnectionParameters connection);
}
