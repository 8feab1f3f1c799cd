/*
 * Implements StopListDao over a RoomDatabase using SQLite statements. Writes run inside a
 * transaction that commits only if setTransactionSuccessful is reached before endTransaction. Each
 * delete reuses one shared compiled statement, acquired before binding and released in a finally
 * block after the transaction ends. Reads take a pooled RoomSQLiteQuery, bind arguments by
 * position, map each cursor row to a StopList by column name, and close the cursor and release the
 * query in a finally block. Each database call runs synchronously on the calling thread.
 */
package app.stoplist;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StopListDao_Impl implements StopListDao {
  // All statements, queries and transactions in this class go through this database.
  public final RoomDatabase __db;

  // Compiles the insert statement once and binds each StopList to it in column order.
  public final EntityInsertionAdapter<StopList> __insertionAdapterOfStopList;

  // One reusable compiled statement per delete kind; acquire hands it out and release must follow
  // so the next caller can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByHash;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StopListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStopList = new EntityInsertionAdapter<StopList>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rowId of 0 into NULL so SQLite assigns a new rowid; any other rowId
        // is kept, and OR REPLACE overwrites a row already holding it. Example: rowId 0 inserts a
        // new row, while rowId 7 replaces row 7 if it exists.
        return "INSERT OR REPLACE INTO `stop_lists` (`rowid`,`SUPPLIER`,`SERVER_LAST_UPDATE`,`LOCAL_LAST_UPDATE`,`TYPE`,`HASH`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StopList value) {
        // Parameter positions follow the column list in the query: 1 rowid, 2 supplier, 3 and 4
        // the timestamps, 5 type, 6 hash.
        stmt.bindLong(1, value.getRowId());
        // Null strings are bound as SQL NULL, because bindString does not accept null.
        if (value.getSupplier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSupplier());
        }
        stmt.bindLong(3, value.getServerLastUpdate());
        stmt.bindLong(4, value.getLocalLastUpdate());
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getHash() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash());
        }
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_lists WHERE TYPE = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_lists WHERE HASH = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stop_lists";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<StopList> stopLists) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any insert throws, endTransaction runs without the
    // success mark and none of the list's rows are kept.
    __db.beginTransaction();
    try {
      // Loops over the list, binding each entity to the same compiled statement and executing it.
      __insertionAdapterOfStopList.insert(stopLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    // Bound before the transaction opens; the finally block ends the transaction first and only
    // then releases the statement for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    // A null type binds NULL, and TYPE = NULL matches no row, so nothing is deleted.
    if (type == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public void deleteByHash(final String hash) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByHash.acquire();
    // As with type, a null hash deletes nothing, because a comparison with NULL is never true.
    if (hash == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, hash);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByHash.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // There are no parameters to bind, so the shared statement runs as it is and removes every
    // row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<StopList> getBySupplier(final String supplier) {
    final String _sql = "SELECT * FROM stop_lists WHERE SUPPLIER = ?";
    // Takes a pooled query with one argument slot; the finally block returns it to the pool after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null supplier binds NULL, so SUPPLIER = NULL matches no row and an empty list comes back.
    if (supplier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, supplier);
    }
    __db.assertNotSuspendingTransaction();
    // The null argument is the cancellation signal, so this query cannot be cancelled once
    // started.
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column positions are resolved once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      // Sized to the row count so the list does not need to grow; no rows gives an empty list,
      // never null.
      final List<StopList> _result = new ArrayList<StopList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StopList _item;
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        // The constructor takes no rowid, so the stored rowid is set on the object right after it
        // is built.
        _item = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StopList> getAll() {
    final String _sql = "SELECT * FROM stop_lists";
    // There are no arguments, so the pooled query is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      // Each row becomes one StopList in cursor order; the query has no ORDER BY, so that order is
      // not fixed.
      final List<StopList> _result = new ArrayList<StopList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StopList _item;
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _item = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.setRowId(_tmpRowId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StopList findByTypeAndHash(final String type, final String encryptedData) {
    final String _sql = "SELECT * FROM stop_lists WHERE TYPE = ? AND HASH = ?";
    // Two slots: 1 holds the type and 2 holds the exact hash value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (encryptedData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, encryptedData);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      final StopList _result;
      // Only the first row is read, and no match returns null; if several rows share the type and
      // hash, which one comes first is not fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.setRowId(_tmpRowId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StopList findByTypeAndDataPrefix(final String type, final String data) {
    final String _sql = "SELECT * \n" +
        "FROM stop_lists \n" +
        "WHERE TYPE = ? AND (\n" +
        "  HASH = substr(?, 1, 1) OR \n" +
        "  HASH = substr(?, 1, 2) OR\n" +
        "  HASH = substr(?, 1, 3) OR\n" +
        "  HASH = substr(?, 1, 4) OR\n" +
        "  HASH = substr(?, 1, 5) OR\n" +
        "  HASH = substr(?, 1, 6) OR\n" +
        "  HASH = substr(?, 1, 7) OR\n" +
        "  HASH = substr(?, 1, 8) OR\n" +
        "  HASH = substr(?, 1, 9) OR\n" +
        "  HASH = substr(?, 1, 10) OR\n" +
        "  HASH = substr(?, 1, 11) OR\n" +
        "  HASH = substr(?, 1, 12) OR\n" +
        "  HASH = substr(?, 1, 13) OR\n" +
        "  HASH = substr(?, 1, 14) OR\n" +
        "  HASH = substr(?, 1, 15) OR\n" +
        "  HASH = substr(?, 1, 16) OR\n" +
        "  HASH = substr(?, 1, 17) OR\n" +
        "  HASH = substr(?, 1, 18) OR\n" +
        "  HASH = substr(?, 1, 19)\n" +
        ")";
    // Twenty slots: slot 1 holds the type and slots 2 to 20 each hold the full data string, one
    // for each substr call in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 20);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // Example: data "ABCD" gives the prefixes "A", "AB", "ABC" and "ABCD" for lengths 1 to 4, and
    // substr returns "ABCD" again for lengths 5 to 19, so a row whose HASH is "AB" matches while
    // one whose HASH is "ABCDE" does not.
    _argIndex = 2;
    // Null data makes every substr yield NULL, so no row can match and the method returns null.
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 3;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 4;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 5;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 6;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 7;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 8;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 9;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 10;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 11;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 12;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 13;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 14;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 15;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 16;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 17;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 18;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 19;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    _argIndex = 20;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    // The check runs only after all twenty slots are bound, just before the query executes.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfSupplier = CursorUtil.getColumnIndexOrThrow(_cursor, "SUPPLIER");
      final int _cursorIndexOfServerLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_LAST_UPDATE");
      final int _cursorIndexOfLocalLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_LAST_UPDATE");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "HASH");
      final StopList _result;
      // Only the first matching row is returned; if hashes of several prefix lengths match, which
      // row comes first is not fixed by the query.
      if(_cursor.moveToFirst()) {
        final String _tmpSupplier;
        if (_cursor.isNull(_cursorIndexOfSupplier)) {
          _tmpSupplier = null;
        } else {
          _tmpSupplier = _cursor.getString(_cursorIndexOfSupplier);
        }
        final long _tmpServerLastUpdate;
        _tmpServerLastUpdate = _cursor.getLong(_cursorIndexOfServerLastUpdate);
        final long _tmpLocalLastUpdate;
        _tmpLocalLastUpdate = _cursor.getLong(_cursorIndexOfLocalLastUpdate);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result = new StopList(_tmpSupplier,_tmpServerLastUpdate,_tmpLocalLastUpdate,_tmpType,_tmpHash);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.setRowId(_tmpRowId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getMaxLocalLastUpdate() {
    final String _sql = "SELECT max(LOCAL_LAST_UPDATE) FROM stop_lists";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final String _result;
      // An aggregate without GROUP BY returns one row, so this branch is the one normally taken;
      // that row's value is NULL when the table is empty.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          // getString returns the integer maximum in text form; for example, a largest stored
          // value of 42 comes back as "42".
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getMaxServerLastUpdate() {
    final String _sql = "SELECT max(SERVER_LAST_UPDATE) FROM stop_lists";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final String _result;
      // Same handling as the local maximum: an empty table gives one NULL row, which becomes null.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to an int, long or String, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
