/*
 * Base for a DAO over one table of TransactionRecord rows, reached through the shared
 * DatabaseManager instance. init must run first to choose the table and key column; every
 * operation except executeSql and getColumnValue checks the initialized flag and throws without
 * it. Subclasses supply toContentValues and toRecord, which turn a record into column values for
 * insert and update, and a cursor row back into a record. Any exception from the database is
 * rethrown as a CardException with code 0 that carries only the original message.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.exceptions.CardException;
import entity.TransactionRecord;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransactionDao implements
        TransactionDao<TransactionRecord> {
    public DatabaseManager database;
    public boolean initialized = false;
    /**
     * These are defaults until init replaces them, and the key column is the one the ById methods
     * match against.
     */
    public String keyColumn = "trace";

    public String tableName = "transaction_data";

    /**
     * The interface declares these methods without checked exceptions, so CardException must be
     * unchecked for these overrides to compile.
     */
    @Override
    public void deleteAll() throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            this.database.clearTable(this.tableName);
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    @Override
    public void deleteById(String iid) throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            // The key is bound through the ? placeholder rather than concatenated, so quotes in
            // iid need no escaping.
            this.database.delete(this.tableName, new StringBuilder()
                            .append(this.keyColumn).append(" =?").toString(),
                    new String[] { iid });
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    /**
     * Runs raw SQL without the initialized check, so a call before init fails on the null database
     * and comes back as a CardException.
     */
    public void executeSql(String sql) throws CardException {
        try {
            this.database.executeSql(sql);
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    public String getColumnValue(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        // Reads the column value twice, once for the log line and once to return it, and a missing
        // column gives index -1.
        Logger.debug(getClass(),
                "name = " + name + " getColumnIndex = " + index + " value = "
                        + cursor.getString(index));
        return cursor.getString(index);
    }

    public void init(String tableName, String keyColumn) {
        // Only this method sets database, so every other operation depends on it having run.
        this.database = DatabaseManager.getInstance();
        this.tableName = tableName;
        this.keyColumn = keyColumn;
        this.initialized = true;
    }

    @Override
    public void insert(TransactionRecord tm) throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            this.database.insert(this.tableName, toContentValues(tm));
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    @Override
    public void updateById(String pid, TransactionRecord tm)
            throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            this.database.update(this.tableName, toContentValues(tm),
                    new StringBuilder().append(this.keyColumn).append(" =?")
                            .toString(), new String[] { pid });
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    /**
     * The column name getkey is spliced into the clause as text, while getValue is bound to the
     * placeholder.
     */
    public void updateByColumn(String getkey, String getValue,
                                  TransactionRecord tm) throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            this.database.update(this.tableName, toContentValues(tm),
                    new StringBuilder().append(getkey).append(" =?").toString(),
                    new String[] { getValue });
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    /**
     * where goes to update with no bound arguments, so any values must already be written into it
     * as literals.
     */
    public void updateWithValues(String where, ContentValues values)
            throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            this.database.update(this.tableName, values, where, null);
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    /**
     * String.valueOf returns a string key unchanged and turns a null pid into the text "null"
     * instead of binding a null.
     */
    public void updateField(String pid, String colunmName, String value)
            throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        try {
            ContentValues values = new ContentValues();
            values.put(colunmName, value);
            this.database.update(this.tableName, values,
                    new StringBuilder().append(this.keyColumn).append(" =?")
                            .toString(), new String[] { String.valueOf(pid) });
            return;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        }
    }

    @Override
    public TransactionRecord findById(String id) throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        Cursor cursor = null;
        try {
            // Unlike the other key lookups, this one puts the key inline and doubles single
            // quotes, so it's becomes 'it''s'.
            cursor = this.database.queryWhere(tableName, (new StringBuilder())
                    .append(keyColumn)
                    .append(" = '")
                    .append(String.valueOf(id).replace("'", "''"))
                    .append("'")
                    .toString());
            // A missing match returns null instead of throwing, and the finally block still closes
            // the cursor.
            if(cursor == null || cursor.getCount() == 0)
                return null;
            TransactionRecord record = toRecord(cursor);
            // The record is logged twice, in two message forms.
            Logger.debug(getClass(), (new StringBuilder())
                    .append("\u67E5\u8BE2\u5230\u5355\u7B14\u4EA4\u6613\u8BB0\u5F55:")
                    .append(record.toString())
                    .toString());
            Logger.debug(getClass(), (new StringBuilder())
                    .append("Query to the single transaction records:")
                    .append(record.toString())
                    .toString());
            return record;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public List<TransactionRecord>  findAll() throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);

        ArrayList<TransactionRecord> transactions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.database.queryTable(this.tableName);
            // An empty or missing result returns null, not an empty list, so callers must check
            // for null.
            if (cursor == null || cursor.getCount() == 0)
                return null;
            for (int i = 0; i < cursor.getCount(); i++) {
                // Each row is selected by absolute position before toRecord reads the cursor's
                // current row.
                cursor.moveToPosition(i);
                TransactionRecord trasactionRecord = toRecord(cursor);
                Logger.debug(getClass(), "\u67e5\u8be2\u5230\u4ea4\u6613\u8bb0\u5f55["
                        + (i + 1) + "]:" + trasactionRecord.toString());
                Logger.debug(getClass(), "Query to the transaction records[" + (i + 1)
                        + "]:" + trasactionRecord.toString());
                transactions.add(trasactionRecord);
            }
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return transactions;
    }

    public List<TransactionRecord> findWhere(String where)
            throws CardException {
        if (!this.initialized)
            throw new CardException("please init BaseDbManagerDao first!", 0);
        ArrayList<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
        Cursor cursor = null;
        try {
            // where is passed through unchanged, so the caller must quote any values in it.
            cursor = this.database.queryWhere(this.tableName, where);
            if ((cursor == null) || (cursor.getCount() == 0))
                return null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                transactions.add(toRecord(cursor));
            }
            Logger.debug(getClass(), "\u67e5\u8be2\u5230" + transactions.size()
                    + "\u7b14\u4ea4\u6613\u8bb0\u5f55:");
            Logger.debug(getClass(), "Query to " + transactions.size()
                    + " transaction record:");
            for (int j = 0; j < transactions.size(); ++j) {
                Logger.debug(getClass(), "\u7b2c" + (j + 1) + "\u7b14\u4ea4\u6613\u6570\u636e:"
                        + transactions.get(j).toString());
                Logger.debug(getClass(), "Number " + (j + 1) + " trading data:"
                        + transactions.get(j).toString());
            }
            return transactions;
        } catch (Exception ex) {
            throw new CardException(ex.getMessage(), 0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Maps a record to column values; insert, updateById and updateByColumn use it, while
     * updateField and updateWithValues build their own values.
     */
    public abstract ContentValues toContentValues(TransactionRecord paramTransactionRecord);

    /**
     * Builds one record from the row the cursor currently points at, and findAll and findWhere
     * move the cursor before each call.
     */
    public abstract TransactionRecord toRecord(Cursor paramCursor);
}
