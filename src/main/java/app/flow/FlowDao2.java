/*
 * Data-access object for the flow table, whose columns are id, hash, main, cmd_id and flow_json.
 * The constructor builds one insertion adapter and five reusable write statements. Each write
 * method acquires its statement, binds the arguments, runs it in its own transaction and then
 * releases it. Each read method binds into a pooled query, maps cursor rows to FlowEntity objects
 * by looking up columns by name, and closes the cursor and releases the query in a finally block.
 * insertFlow and activateFlow chain the single-statement methods so that the main flag is cleared
 * first.
 */
package app.flow;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;

import app.flowdata.FlowEntity;

public final class FlowDao2 implements FlowDao {
  /**
   * Shared database handle: every statement, query and transaction in this class goes through it.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by upsertFlow for every insert, so the INSERT text is
   * compiled only once.
   */
  public final EntityInsertionAdapter<FlowEntity> __insertionAdapterOfFlowEntity;

  /**
   * Each SharedSQLiteStatement field holds one fixed SQL text. A caller must acquire it before
   * binding and release it afterwards so that the compiled statement can be handed out again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfSetCommandId;

  public final SharedSQLiteStatement __preparedStmtOfClearMainFlag;

  public final SharedSQLiteStatement __preparedStmtOfSetMainFlag;

  public FlowDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFlowEntity = new EntityInsertionAdapter<FlowEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary-key constraint is deleted and
        // replaced instead of making the insert fail. The five placeholders are bound in this
        // column order by bind below.
        return "INSERT OR REPLACE INTO `flow` (`id`,`hash`,`main`,`cmd_id`,`flow_json`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FlowEntity value) {
        // A null field is bound as SQL NULL rather than skipped, because a placeholder left
        // unbound would keep whatever value the reused statement had from its last use.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHash());
        }
        final int _tmp;
        // SQLite has no boolean type, so main is stored as the integer 1 or 0. The readers below
        // turn any non-zero value back into true.
        _tmp = value.isMain() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getCmdId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCmdId());
        }
        if (value.getFlowJson() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFlowJson());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM flow";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM flow WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetCommandId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE flow SET cmd_id = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearMainFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement has no WHERE clause, so it resets main to 0 on every row of the table.
        final String _query = "UPDATE flow SET main = 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetMainFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This sets main on the matching row only; other rows keep their flag. Two rows can end up
        // flagged unless clearMainFlag runs first.
        final String _query = "UPDATE flow SET main = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void upsertFlow(final FlowEntity flowDetailsObjectToDatabase) {
    // Runs Room's assertNotSuspendingTransaction check before any blocking database work; every
    // query and statement method here starts with this call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFlowEntity.insert(flowDetailsObjectToDatabase);
      // This marks the transaction for commit. If insert throws, this line is skipped and
      // endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFlowById(final String id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement when it is free, and a fresh one otherwise.
    // That is why it is released only after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL. In SQL, "id = NULL" is never true, so deleting with a null id
    // removes nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing inside finally returns the statement even when the delete or the commit throws.
      // Without this, later calls would keep compiling new statements.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAllFlows() {
    __db.assertNotSuspendingTransaction();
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
  public void setMainFlow(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMainFlag.acquire();
    int _argIndex = 1;
    // With a null id no row matches, so no flow becomes main, and the flags that clearMainFlag
    // removed are not restored.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMainFlag.release(_stmt);
    }
  }

  @Override
  public void clearMainFlag() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMainFlag.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearMainFlag.release(_stmt);
    }
  }

  @Override
  public void setCommandId(final String commandId, final String flowId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCommandId.acquire();
    // The first placeholder is cmd_id and the second is the row id, so the argument order matters.
    // For example, setCommandId("c1", "f1") sets cmd_id to "c1" on row "f1".
    int _argIndex = 1;
    if (commandId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, commandId);
    }
    _argIndex = 2;
    if (flowId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flowId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetCommandId.release(_stmt);
    }
  }

  // Drops the main flag from all flows, then stores the given flow.
  @Override
  public void insertFlow(FlowEntity flowEntity) {
    // Clearing runs before the upsert, so any old main flow loses its flag. The new row is main
    // only if the entity's own isMain is true. Each call commits on its own, so a failing upsert
    // leaves the flags already cleared.
    clearMainFlag();
    upsertFlow(flowEntity);
  }

  // Makes the flow with the given id the only main one and returns it.
  @Override
  public FlowEntity activateFlow(String id) {
    // The flag is cleared on all rows first, so at most the row with this id has main set
    // afterwards. If the id matches no row, no flow is main and getFlowById returns null.
    clearMainFlag();
    setMainFlow(id);
    return getFlowById(id);
  }

  @Override
  public List<FlowEntity> getAll() {
    final String _sql = "SELECT * FROM flow";
    // Pooled query object sized for zero bound arguments; it is given back to the pool by release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Columns are found by name, so the order of columns that SELECT * returns does not matter.
      // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfMain = CursorUtil.getColumnIndexOrThrow(_cursor, "main");
      final int _cursorIndexOfCmdId = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd_id");
      final int _cursorIndexOfFlowJson = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_json");
      // The list is presized to the row count. An empty table gives an empty list, not null.
      final List<FlowEntity> _result = new ArrayList<FlowEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FlowEntity _item;
        _item = new FlowEntity();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _item.hash = _tmpHash;
        final boolean _tmpMain;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMain);
        // Any non-zero value maps to true: 1 gives true and 0 gives false, matching the 1/0 that
        // bind writes.
        _tmpMain = _tmp != 0;
        _item.isMain = _tmpMain;
        final String _tmpCmdId;
        if (_cursor.isNull(_cursorIndexOfCmdId)) {
          _tmpCmdId = null;
        } else {
          _tmpCmdId = _cursor.getString(_cursorIndexOfCmdId);
        }
        _item.cmdId = _tmpCmdId;
        final String _tmpFlowJson;
        if (_cursor.isNull(_cursorIndexOfFlowJson)) {
          _tmpFlowJson = null;
        } else {
          _tmpFlowJson = _cursor.getString(_cursorIndexOfFlowJson);
        }
        _item.flowJson = _tmpFlowJson;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws, so neither stays
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FlowEntity getMainFlow() {
    // If several rows have main = 1, only the first row the cursor returns is mapped. The query
    // has no ORDER BY, so which row comes first is not fixed.
    final String _sql = "SELECT * FROM flow WHERE main = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfMain = CursorUtil.getColumnIndexOrThrow(_cursor, "main");
      final int _cursorIndexOfCmdId = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd_id");
      final int _cursorIndexOfFlowJson = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_json");
      final FlowEntity _result;
      // No matching row means moveToFirst returns false, and the method returns null instead of an
      // empty entity.
      if (_cursor.moveToFirst()) {
        _result = new FlowEntity();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.id = _tmpId;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result.hash = _tmpHash;
        final boolean _tmpMain;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMain);
        _tmpMain = _tmp != 0;
        _result.isMain = _tmpMain;
        final String _tmpCmdId;
        if (_cursor.isNull(_cursorIndexOfCmdId)) {
          _tmpCmdId = null;
        } else {
          _tmpCmdId = _cursor.getString(_cursorIndexOfCmdId);
        }
        _result.cmdId = _tmpCmdId;
        final String _tmpFlowJson;
        if (_cursor.isNull(_cursorIndexOfFlowJson)) {
          _tmpFlowJson = null;
        } else {
          _tmpFlowJson = _cursor.getString(_cursorIndexOfFlowJson);
        }
        _result.flowJson = _tmpFlowJson;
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
  public FlowEntity getFlowById(final String id) {
    final String _sql = "SELECT * FROM flow WHERE id = ?";
    // Sized for one argument, which is bound below before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. Because "id = NULL" matches no row, the result is null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfMain = CursorUtil.getColumnIndexOrThrow(_cursor, "main");
      final int _cursorIndexOfCmdId = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd_id");
      final int _cursorIndexOfFlowJson = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_json");
      final FlowEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new FlowEntity();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.id = _tmpId;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result.hash = _tmpHash;
        final boolean _tmpMain;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMain);
        _tmpMain = _tmp != 0;
        _result.isMain = _tmpMain;
        final String _tmpCmdId;
        if (_cursor.isNull(_cursorIndexOfCmdId)) {
          _tmpCmdId = null;
        } else {
          _tmpCmdId = _cursor.getString(_cursorIndexOfCmdId);
        }
        _result.cmdId = _tmpCmdId;
        final String _tmpFlowJson;
        if (_cursor.isNull(_cursorIndexOfFlowJson)) {
          _tmpFlowJson = null;
        } else {
          _tmpFlowJson = _cursor.getString(_cursorIndexOfFlowJson);
        }
        _result.flowJson = _tmpFlowJson;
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
  public FlowEntity getBankLocalFlow() {
    // The id is a fixed literal inside the SQL, so nothing is bound. The method returns null when
    // no row has that id.
    final String _sql = "SELECT * FROM flow WHERE id = 'PRIVAT_LOCAL'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfMain = CursorUtil.getColumnIndexOrThrow(_cursor, "main");
      final int _cursorIndexOfCmdId = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd_id");
      final int _cursorIndexOfFlowJson = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_json");
      final FlowEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new FlowEntity();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.id = _tmpId;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result.hash = _tmpHash;
        final boolean _tmpMain;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMain);
        _tmpMain = _tmp != 0;
        _result.isMain = _tmpMain;
        final String _tmpCmdId;
        if (_cursor.isNull(_cursorIndexOfCmdId)) {
          _tmpCmdId = null;
        } else {
          _tmpCmdId = _cursor.getString(_cursorIndexOfCmdId);
        }
        _result.cmdId = _tmpCmdId;
        final String _tmpFlowJson;
        if (_cursor.isNull(_cursorIndexOfFlowJson)) {
          _tmpFlowJson = null;
        } else {
          _tmpFlowJson = _cursor.getString(_cursorIndexOfFlowJson);
        }
        _result.flowJson = _tmpFlowJson;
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
  public FlowEntity getRailwayLocalFlow() {
    // Same mapping as getBankLocalFlow, but for a different fixed id literal; it returns null when
    // no row has that id.
    final String _sql = "SELECT * FROM flow WHERE id = 'RZD_LOCAL'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfMain = CursorUtil.getColumnIndexOrThrow(_cursor, "main");
      final int _cursorIndexOfCmdId = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd_id");
      final int _cursorIndexOfFlowJson = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_json");
      final FlowEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new FlowEntity();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.id = _tmpId;
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        _result.hash = _tmpHash;
        final boolean _tmpMain;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMain);
        _tmpMain = _tmp != 0;
        _result.isMain = _tmpMain;
        final String _tmpCmdId;
        if (_cursor.isNull(_cursorIndexOfCmdId)) {
          _tmpCmdId = null;
        } else {
          _tmpCmdId = _cursor.getString(_cursorIndexOfCmdId);
        }
        _result.cmdId = _tmpCmdId;
        final String _tmpFlowJson;
        if (_cursor.isNull(_cursorIndexOfFlowJson)) {
          _tmpFlowJson = null;
        } else {
          _tmpFlowJson = _cursor.getString(_cursorIndexOfFlowJson);
        }
        _result.flowJson = _tmpFlowJson;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getEmptyClassList() {
    // Returns a shared immutable empty list, so calling add on it throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }
}
