package app.connection;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.connection2.ConnectionParameters;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;

/**
 * Room implementation of ConnectionDao over the connection_parameters table. The enums are stored
 * by name. Calls run on the calling thread; the observe* queries return LiveData that Room
 * refreshes when the table changes.
 */
public final class ConnectionParametersDao implements ConnectionDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ConnectionParameters> __insertionAdapterOfConnectionParameters;

  public final SharedSQLiteStatement __preparedStmtOfClearMainConnection;

  public final SharedSQLiteStatement __preparedStmtOfSetMainConnection;

  public final SharedSQLiteStatement __preparedStmtOfSetMainFlag;

  public final SharedSQLiteStatement __preparedStmtOfRemove;

  public final SharedSQLiteStatement __preparedStmtOfClear;

  public ConnectionParametersDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConnectionParameters = new EntityInsertionAdapter<ConnectionParameters>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `connection_parameters` (`id`,`name`,`address_type`,`protocol`,`connection_type`,`address`,`port`,`timestamp`,`main_connection`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionParameters value) {
        bindString(stmt, 1, value.getConnectionId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getAddressType() == null ? null : value.getAddressType().name());
        bindString(stmt, 4, value.getProtocol() == null ? null : value.getProtocol().name());
        bindString(stmt, 5, value.getConnectionType() == null ? null : value.getConnectionType().name());
        bindString(stmt, 6, value.getAddress());
        bindString(stmt, 7, value.getPort());
        stmt.bindLong(8, value.getTimestamp());
        stmt.bindLong(9, value.isMainConnection() ? 1 : 0);
      }
    };
    this.__preparedStmtOfClearMainConnection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE connection_parameters SET main_connection = 0";
      }
    };
    this.__preparedStmtOfSetMainConnection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE connection_parameters SET main_connection = 1 WHERE id = ?";
      }
    };
    this.__preparedStmtOfSetMainFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE connection_parameters SET main_connection = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM connection_parameters WHERE id = ?";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM connection_parameters";
      }
    };
  }

  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private void executeUpdate(SharedSQLiteStatement statement, Object... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof Long) {
        _stmt.bindLong(i + 1, (Long) args[i]);
      } else {
        bindString(_stmt, i + 1, (String) args[i]);
      }
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  private List<ConnectionParameters> readConnections(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _addressType = CursorUtil.getColumnIndexOrThrow(_cursor, "address_type");
      final int _protocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _connectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _address = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _port = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _timestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _mainConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "main_connection");
      final List<ConnectionParameters> _result = new ArrayList<ConnectionParameters>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ConnectionParameters _item = new ConnectionParameters();
        _item.setConnectionId(_cursor.getString(_id));
        _item.setName(_cursor.isNull(_name) ? null : _cursor.getString(_name));
        _item.setAddressType(_cursor.isNull(_addressType) ? null : ResolverType.valueOf(_cursor.getString(_addressType)));
        _item.setProtocol(_cursor.isNull(_protocol) ? null : UrlScheme.valueOf(_cursor.getString(_protocol)));
        _item.setConnectionType(_cursor.isNull(_connectionType) ? null : NetworkType.valueOf(_cursor.getString(_connectionType)));
        _item.setAddress(_cursor.isNull(_address) ? null : _cursor.getString(_address));
        _item.setPort(_cursor.isNull(_port) ? null : _cursor.getString(_port));
        _item.setTimestamp(_cursor.getLong(_timestamp));
        _item.setMainConnection(_cursor.getInt(_mainConnection) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private String readString(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private RoomSQLiteQuery query(String sql, String arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, arg == null ? 0 : 1);
    if (arg != null) {
      _statement.bindString(1, arg);
    }
    return _statement;
  }

  @Override
  public LiveData<List<ConnectionParameters>> observeAll() {
    final String _sql = "SELECT * FROM connection_parameters ORDER BY timestamp";
    return __db.getInvalidationTracker().createLiveData(new String[]{"connection_parameters"}, false,
            new Callable<List<ConnectionParameters>>() {
              @Override
              public List<ConnectionParameters> call() {
                final RoomSQLiteQuery _statement = query(_sql, null);
                try {
                  return readConnections(_statement);
                } finally {
                  _statement.release();
                }
              }
            });
  }

  @Override
  public List<ConnectionParameters> getAll() {
    final RoomSQLiteQuery _statement = query("SELECT * FROM connection_parameters ORDER BY timestamp", null);
    try {
      return readConnections(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<ConnectionParameters> observeConnection(final String id) {
    final String _sql = "SELECT * FROM connection_parameters WHERE id = ?";
    return __db.getInvalidationTracker().createLiveData(new String[]{"connection_parameters"}, false,
            new Callable<ConnectionParameters>() {
              @Override
              public ConnectionParameters call() {
                final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
                bindString(_statement, 1, id);
                try {
                  final List<ConnectionParameters> _list = readConnections(_statement);
                  return _list.isEmpty() ? null : _list.get(0);
                } finally {
                  _statement.release();
                }
              }
            });
  }

  @Override
  public void clearMainConnection() {
    executeUpdate(__preparedStmtOfClearMainConnection);
  }

  /**
   * Sets or clears the main flag of one row, leaving the other rows as they are.
   */
  @Override
  public void setMainFlag(final String id, final boolean main_connection) {
    executeUpdate(__preparedStmtOfSetMainFlag, main_connection ? 1L : 0L, id);
  }

  @Override
  public ConnectionParameters getMainConnection() {
    final RoomSQLiteQuery _statement = query("SELECT * FROM connection_parameters WHERE main_connection = 1 LIMIT 1", null);
    try {
      final List<ConnectionParameters> _list = readConnections(_statement);
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public String getMainConnectionId() {
    return readString(query("SELECT id FROM connection_parameters WHERE main_connection = 1 LIMIT 1", null));
  }

  @Override
  public void setMainConnection(final String id) {
    executeUpdate(__preparedStmtOfSetMainConnection, id);
  }

  @Override
  public List<String> getConnectionNames() {
    final RoomSQLiteQuery _statement = query("SELECT name FROM connection_parameters", null);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getLatestConnectionId() {
    return readString(query("SELECT id FROM connection_parameters ORDER BY timestamp DESC LIMIT 1", null));
  }

  @Override
  public void remove(final String id) {
    executeUpdate(__preparedStmtOfRemove, id);
  }

  @Override
  public void clear() {
    executeUpdate(__preparedStmtOfClear);
  }

  /**
   * Saves the connection under the single-main rule of ConnectionHelper.saveConnection.
   */
  @Override
  public void updateConnection(final ConnectionParameters connection) {
    ConnectionHelper.saveConnection(this, connection);
  }

  @Override
  public void insertConnection(final ConnectionParameters connection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConnectionParameters.insert(connection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
