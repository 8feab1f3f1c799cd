/*
 * Implements LogSaveDao on top of a RoomDatabase by binding arguments into SQL and copying cursor
 * rows into LogSaveData or CurrencyTotals objects. Writes go through three statement helpers built
 * in the constructor, and each write runs inside its own database transaction. Reads acquire a
 * RoomSQLiteQuery and close the cursor and release the query in a finally block. Each public
 * method other than the static converter list first runs Room's suspending-transaction check.
 */
package app.logsave;

import android.database.Cursor;

import com.sdk.common.entities.CurrencyTotals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import app.receipt2.LogSaveData;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;

public final class LogSaveDaoImpl implements LogSaveDao {
    /**
     * Shared by every method: all statements, queries and transactions run against this database.
     */
    public final RoomDatabase db;

    /**
     * Builds the INSERT OR REPLACE statement and binds one LogSaveData into it; both insert and
     * insertAll go through it.
     */
    public final EntityInsertionAdapter<LogSaveData> insertionAdapter;

    /**
     * SharedSQLiteStatement hands out its compiled statement through acquire(), and each caller
     * must give it back with release() so it can be reused.
     */
    public final SharedSQLiteStatement deleteAllAdapter;

    public final SharedSQLiteStatement deleteByFieldAdapter;

    /**
     * Builds the three write helpers once per DAO so each write method reuses them instead of
     * building SQL on every call.
     */
    public LogSaveDaoImpl(final RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<LogSaveData>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a rowId of 0 into NULL, so SQLite picks the row id for a
                // fresh entity, while a non-zero rowId is inserted as given; OR REPLACE then
                // removes any row that conflicts with the new one on a unique key before inserting
                // it.
                return "INSERT OR REPLACE INTO `log_save_data` (`rowId`,`trx_id`,`field_name`,`field_value`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final LogSaveData entity) {
                // Parameter positions are 1-based and follow the column list in createQuery();
                // rowId is bound as a long without a null check, while the three strings bind NULL
                // when absent.
                statement.bindLong(1, entity.getRowId());
                if (entity.getTrxId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTrxId());
                }
                if (entity.getFieldName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getFieldName());
                }
                if (entity.getFieldValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getFieldValue());
                }
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM log_save_data";
                return query;
            }
        };
        this.deleteByFieldAdapter = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM log_save_data WHERE field_name = ? AND trx_id = ?";
                return query;
            }
        };
    }

    /**
     * Returns an empty list because every column maps straight to a long or a String, so no type
     * converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final LogSaveData logSaveData) {
        // Room's guard against running this blocking call inside a suspending transaction; it runs
        // before any transaction is opened.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        // The finally block makes endTransaction() run even when the insert throws, so the steps
        // opened above are always closed.
        try {
            insertionAdapter.insert(logSaveData);
            // Marking success before endTransaction() is what commits; if insert throws, this line
            // is skipped and endTransaction() rolls the write back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<LogSaveData> logSaveDataList) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole list goes through the same try/finally as the single insert. A throw
            // partway still reaches endTransaction().
            insertionAdapter.insert(logSaveDataList);
            // Because the whole list shares one transaction, either every element is written or,
            // on a throw, none is.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public LogSaveData findByFieldAndValue(String name, String value) {
        // Both conditions must match; a null argument is bound as NULL, and since a comparison
        // with NULL is never true in SQL, a null name or value finds nothing.
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ? AND field_value = ?";
        // acquire takes the SQL and its number of placeholders (2) and hands out a query object
        // that must be returned through release() in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (value == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, value);
        }
        this.db.assertNotSuspendingTransaction();
        // Passing null as the second argument runs the query without a cancellation signal.
        final Cursor _cursor = db.query(_statement, null);
        try {
            // Columns are looked up by name, so a renamed column makes getColumnIndexOrThrow throw
            // instead of silently reading the wrong field.
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final LogSaveData _result;
            // Only the first matching row is mapped and later matches are ignored; no match
            // returns null instead of an empty object.
            if (_cursor.moveToFirst()) {
                _result = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.rowId = _tmpRowId;
                final String _tmpTrxId;
                // Each text column is tested with isNull before it is read, so a NULL in the table
                // becomes a null field on the entity.
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _result.trxId = _tmpTrxId;
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _result.fieldName = _tmpFieldName;
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _result.fieldValue = _tmpFieldValue;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released on every path, including a throw while
            // mapping the row.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LogSaveData findByFieldAndTrx(String name, String trxId) {
        // Same steps as findByFieldAndValue but matching on trx_id, which fetches one named field
        // of one transaction, for example name 'amount' with trxId T1.
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ? AND trx_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (trxId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, trxId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final LogSaveData _result;
            // If several rows match the name and trx_id, only the first one the cursor returns is
            // mapped.
            if (_cursor.moveToFirst()) {
                _result = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.rowId = _tmpRowId;
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _result.trxId = _tmpTrxId;
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _result.fieldName = _tmpFieldName;
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _result.fieldValue = _tmpFieldValue;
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
    public List<LogSaveData> getAll() {
        final String _sql = "SELECT * FROM log_save_data";
        // The SQL has no placeholders, so the query is acquired with a count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.db.query(_statement, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            // getCount() presizes the list, and moveToNext() starts before the first row, so the
            // loop visits each row once; an empty table gives an empty list, never null.
            final List<LogSaveData> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSaveData _item;
                _item = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.rowId = _tmpRowId;
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _item.trxId = _tmpTrxId;
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _item.fieldName = _tmpFieldName;
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _item.fieldValue = _tmpFieldValue;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LogSaveData findFirstByFieldName(final String name) {
        // Same SQL as findByFieldName, but only the first row is mapped, and without ORDER BY
        // which row comes first is up to SQLite.
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.db.query(_statement, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final LogSaveData _result;
            if (_cursor.moveToFirst()) {
                _result = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.rowId = _tmpRowId;
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _result.trxId = _tmpTrxId;
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _result.fieldName = _tmpFieldName;
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _result.fieldValue = _tmpFieldValue;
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
    public void deleteByFieldAndTrx(final String name, final String trxId) {
        // Removes one named field of one transaction. For example, deleting the 'amount' row of T1
        // leaves its 'currency' row, and T1 then drops out of both aggregate joins.
        this.db.assertNotSuspendingTransaction();
        // Arguments are bound before beginTransaction() is called, so a binding failure happens
        // before the try and endTransaction() is not reached.
        final SupportSQLiteStatement _stmt = deleteByFieldAdapter.acquire();
        int _argIndex = 1;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (trxId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, trxId);
        }
        db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of removed rows; that value is discarded, so
            // deleting nothing is not reported to the caller.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The shared statement is released on every path, after endTransaction(), including
            // when execution throws.
            deleteByFieldAdapter.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // The statement has no placeholders, so nothing is bound; the transaction and the release
        // after endTransaction() follow the same order as deleteByFieldAndTrx.
        final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteAllAdapter.release(_stmt);
        }
    }

    @Override
    public List<CurrencyTotals> summarizeByCurrency() {
        // Pairs each currency row with each amount row of the same trx_id and groups the pairs by
        // currency text. For T1 EUR 10, T2 EUR 5 and T3 USD 7 it yields EUR with 15 over 2 pairs
        // and USD with 7 over 1 pair. A transaction missing either row is left out by the inner
        // join. SQLite's sum() treats text that looks like a number as that number.
        final String _sql = "SELECT lsd1.field_value CURR, sum(lsd2.field_value) AMOUNT, COUNT(*) COUNT FROM (SELECT * FROM  log_save_data lsd WHERE lsd.field_name='currency') lsd1 JOIN(SELECT * FROM  log_save_data lsd WHERE lsd.field_name='amount') lsd2 \n" +
                "ON lsd1.trx_id = lsd2.trx_id \n" +
                "GROUP BY lsd1.field_value";
        // The SQL has no placeholders, so the argument count is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.db.query(_statement, null);
        try {
            // Columns are read by position, not by name: 0 is the currency, 1 the amount total and
            // 2 the pair count, so reordering the SELECT list changes what each field receives.
            final List<CurrencyTotals> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CurrencyTotals _item;
                final String _tmpCurrencyCode;
                if (_cursor.isNull(0)) {
                    _tmpCurrencyCode = null;
                } else {
                    _tmpCurrencyCode = _cursor.getString(0);
                }
                final String _tmpTotalAmount;
                if (_cursor.isNull(1)) {
                    _tmpTotalAmount = null;
                } else {
                    // The total and the count are read with getString, so CurrencyTotals receives
                    // them as text, for example 15 and 2 for EUR.
                    _tmpTotalAmount = _cursor.getString(1);
                }
                final String _tmpTransactionNumber;
                if (_cursor.isNull(2)) {
                    _tmpTransactionNumber = null;
                } else {
                    _tmpTransactionNumber = _cursor.getString(2);
                }
                // The constructor takes the count before the total, the reverse of their column
                // order, so column 2 goes in as the second argument and column 1 as the third.
                _item = new CurrencyTotals(_tmpCurrencyCode, _tmpTransactionNumber, _tmpTotalAmount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LogSaveData> findByTrxId(final String trxId) {
        // Returns every field stored for one transaction, for example both its currency and amount
        // rows; a null trxId matches nothing because a comparison with NULL is never true.
        final String _sql = "SELECT * FROM log_save_data WHERE trx_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (trxId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, trxId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.db.query(_statement, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final List<LogSaveData> _result = new ArrayList<LogSaveData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSaveData _item;
                _item = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.rowId = _tmpRowId;
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _item.trxId = _tmpTrxId;
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _item.fieldName = _tmpFieldName;
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _item.fieldValue = _tmpFieldValue;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LogSaveData> findByFieldName(String name) {
        // Collects the named field across all transactions, for example every 'currency' row;
        // unlike findFirstByFieldName it maps each matching row.
        final String _sql = "SELECT * FROM log_save_data WHERE field_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement, null);
        try {
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfTrxId = CursorUtil.getColumnIndexOrThrow(_cursor, "trx_id");
            final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
            final int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "field_value");
            final List<LogSaveData> _result = new ArrayList<LogSaveData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogSaveData _item;
                _item = new LogSaveData();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.rowId = _tmpRowId;
                final String _tmpTrxId;
                if (_cursor.isNull(_cursorIndexOfTrxId)) {
                    _tmpTrxId = null;
                } else {
                    _tmpTrxId = _cursor.getString(_cursorIndexOfTrxId);
                }
                _item.trxId = _tmpTrxId;
                final String _tmpFieldName;
                if (_cursor.isNull(_cursorIndexOfFieldName)) {
                    _tmpFieldName = null;
                } else {
                    _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
                }
                _item.fieldName = _tmpFieldName;
                final String _tmpFieldValue;
                if (_cursor.isNull(_cursorIndexOfFieldValue)) {
                    _tmpFieldValue = null;
                } else {
                    _tmpFieldValue = _cursor.getString(_cursorIndexOfFieldValue);
                }
                _item.fieldValue = _tmpFieldValue;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countJoinedTransactions() {
        // The inner query counts joined currency-amount pairs per currency, and the outer sum adds
        // those counts. The result is the same total as adding the count column of
        // summarizeByCurrency, 3 for its example.
        String _sql = "SELECT sum(lsd3.COUNT) FROM (SELECT count(*) COUNT from (select * from  log_save_data lsd where lsd.field_name='currency') lsd1 \n" +
                "join \n" +
                " (select * from  log_save_data lsd where lsd.field_name='amount') lsd2 \n" +
                "on lsd1.trx_id = lsd2.trx_id \n" +
                "group by lsd1.field_value) lsd3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement, null);
        try {
            // An aggregate without GROUP BY returns one row in SQL, so the else branch covers only
            // a cursor with no rows; when there are no pairs at all, sum() yields NULL and the
            // value returned is whatever getInt gives for NULL.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            // Runs on every path, including the returns from inside the try block.
            _cursor.close();
            _statement.release();
        }
    }
}
