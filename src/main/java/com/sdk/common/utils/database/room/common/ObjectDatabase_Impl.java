/*
 * Room database over five tables at schema version 9: log_save_data, flow, stop_lists, Totals and
 * connection_parameters. Room calls createOpenHelper, whose delegate creates the tables in a new
 * file, applies the migrations from getAutoMigrations to an older file, and compares each table's
 * real shape with the shape expected here. The four DAO getters each build their object lazily and
 * pass it this database; Totals has a table but no getter. clearAllTables empties every table in
 * one transaction and then compacts the file.
 */
package com.sdk.common.utils.database.room.common;

import androidx.room.InvalidationTracker;

import app.connection.ConnectionDao;
import app.connection.ConnectionParametersDao;
import app.flow.FlowDao;
import app.flow.FlowDao2;
import app.logsave.LogSaveDao;
import app.logsave.LogSaveDaoImpl;
import app.stoplist.StopListDao;
import app.stoplist.StopListDao_Impl;
import androidx.annotation.NonNull;
import migrations.Migration3To4;
import migrations.Migration4To5;
import migrations.Migration6To7;
import migrations.Migration7To8;
import migrations.Migration8To9;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.util.TableInfo;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class ObjectDatabase_Impl extends ObjectDatabase {

    /**
     * Each DAO field starts null and its getter fills it once. Because the fields are volatile,
     * the unlocked first check sees only a DAO that another thread has fully built inside the
     * lock.
     */
    public volatile LogSaveDao firstDao;
    public volatile FlowDao secondDao;
    public volatile StopListDao thirdDao;
    public volatile ConnectionDao fourthDao;

    @Override
    public LogSaveDao getLogSaveDao() {
        if (firstDao != null) {
            return firstDao;
        } else {
            synchronized(this) {
                // This second check runs under the lock, so two threads that both saw null cannot
                // each build a LogSaveDao; the second thread returns the first thread's object.
                if(firstDao == null) {
                    firstDao = new LogSaveDaoImpl(this);
                }
                return firstDao;
            }
        }
    }

    @Override
    public FlowDao getFlowDao() {
        if (secondDao != null) {
            return secondDao;
        } else {
            synchronized(this) {
                if(secondDao == null) {
                    // Same locked, one-time creation as getLogSaveDao; the object handed out here
                    // is a FlowDao2.
                    secondDao = new FlowDao2(this);
                }
                return secondDao;
            }
        }
    }

    @Override
    public StopListDao getStopListDao() {
        if (thirdDao != null) {
            return thirdDao;
        } else {
            synchronized(this) {
                if(thirdDao == null) {
                    // Same one-time creation under the lock; the StopListDao is a StopListDao_Impl
                    // built on this database.
                    thirdDao = new StopListDao_Impl(this);
                }
                return thirdDao;
            }
        }
    }

    @Override
    public ConnectionDao getConnectionDao() {
        if (fourthDao != null) {
            return fourthDao;
        } else {
            synchronized(this) {
                if(fourthDao == null) {
                    // Same one-time creation under the lock; the ConnectionDao is a
                    // ConnectionParametersDao.
                    fourthDao = new ConnectionParametersDao(this);
                }
                return fourthDao;
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 9 is the schema version this helper opens the file to. The two strings passed
        // after the delegate are compared with the hash kept in room_master_table, so a schema
        // change without a version change is caught when the file opens.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Runs when the file is new, or when the tables have just been dropped. IF NOT
                // EXISTS skips tables that are already there. These column definitions must stay
                // in step with onValidateSchema, or validation fails on the same open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `log_save_data` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trx_id` TEXT, `field_name` TEXT, `field_value` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `flow` (`id` TEXT NOT NULL, `hash` TEXT, `main` INTEGER NOT NULL, `cmd_id` TEXT, `flow_json` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `stop_lists` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SUPPLIER` TEXT, `SERVER_LAST_UPDATE` INTEGER NOT NULL, `LOCAL_LAST_UPDATE` INTEGER NOT NULL, `TYPE` TEXT, `HASH` TEXT)");
                // stop_lists gets two non-unique indexes, on TYPE and on TYPE then HASH.
                // onValidateSchema expects both under exactly these names.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE` ON `stop_lists` (`TYPE`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE_HASH` ON `stop_lists` (`TYPE`, `HASH`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Totals` (`CURR` TEXT NOT NULL, `COUNT` TEXT, `AMOUNT` TEXT, PRIMARY KEY(`CURR`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `connection_parameters` (`id` TEXT NOT NULL, `name` TEXT, `address_type` TEXT, `protocol` TEXT, `connection_type` TEXT, `address` TEXT, `port` TEXT, `timestamp` INTEGER NOT NULL, `main_connection` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that later opens read back. It must equal the
                // first hash string passed to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c35ee98193f688543f14d8a8a762904')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Drops the five data tables so that createAllTables can rebuild them.
                // room_master_table is not dropped here; createAllTables rewrites its row.
                db.execSQL("DROP TABLE IF EXISTS `log_save_data`");
                db.execSQL("DROP TABLE IF EXISTS `flow`");
                db.execSQL("DROP TABLE IF EXISTS `stop_lists`");
                db.execSQL("DROP TABLE IF EXISTS `Totals`");
                db.execSQL("DROP TABLE IF EXISTS `connection_parameters`");
                if (ObjectDatabase_Impl.this.mCallbacks != null) {
                    final int _size = ObjectDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ObjectDatabase_Impl.this.mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (ObjectDatabase_Impl.this.mCallbacks != null) {
                    final int _size = ObjectDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Each registered database callback gets the new database after its tables
                        // have been created.
                        ObjectDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The database is stored and the invalidation tracker set up before any callback
                // runs. A callback that queries or observes tables through this database therefore
                // finds them ready.
                ObjectDatabase_Impl.this.mDatabase = db;
                ObjectDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ObjectDatabase_Impl.this.mCallbacks != null) {
                    final int _size = ObjectDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ObjectDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
                // Drops Room's full-text-search sync triggers after migration. No table in this
                // database is declared as an FTS table.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Each table is described column by column and compared for equality with what
                // TableInfo.read gives for the same name on db. The first table that differs ends the
                // check with false and a message holding both descriptions, so later tables are not
                // checked.
                final HashMap<String, TableInfo.Column> _columnsLogSaveData = new HashMap<String, TableInfo.Column>(4);
                // Column arguments are name, type affinity, not-null flag, position in the primary
                // key (0 when not part of it), default value and a source flag. rowId is therefore
                // NOT NULL and the first key column.
                _columnsLogSaveData.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
                _columnsLogSaveData.put("trx_id", new TableInfo.Column("trx_id", "TEXT", false, 0, null, 1));
                _columnsLogSaveData.put("field_name", new TableInfo.Column("field_name", "TEXT", false, 0, null, 1));
                _columnsLogSaveData.put("field_value", new TableInfo.Column("field_value", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLogSaveData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLogSaveData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLogSaveData = new TableInfo("log_save_data", _columnsLogSaveData, _foreignKeysLogSaveData, _indicesLogSaveData);
                final TableInfo _existingLogSaveData = TableInfo.read(db, "log_save_data");
                // TableInfo equality compares the table name, columns and foreign keys, and
                // compares indices when both sides have them. A difference in any of these stops
                // validation here.
                if (!_infoLogSaveData.equals(_existingLogSaveData)) {
                    // The message names the table and the entity class it maps to, then prints the
                    // expected and found descriptions so the differing column can be seen.
                    return new RoomOpenHelper.ValidationResult(false, "log_save_data(com.sdk.common.messages.aria.entities.LogSaveData).\n"
                            + " Expected:\n" + _infoLogSaveData + "\n"
                            + " Found:\n" + _existingLogSaveData);
                }
                final HashMap<String, TableInfo.Column> _columnsFlow = new HashMap<String, TableInfo.Column>(5);
                _columnsFlow.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsFlow.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, 1));
                // main is INTEGER NOT NULL with no default, matching its CREATE TABLE; any column
                // type or nullability change needs a matching edit in both places.
                _columnsFlow.put("main", new TableInfo.Column("main", "INTEGER", true, 0, null, 1));
                _columnsFlow.put("cmd_id", new TableInfo.Column("cmd_id", "TEXT", false, 0, null, 1));
                _columnsFlow.put("flow_json", new TableInfo.Column("flow_json", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFlow = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFlow = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFlow = new TableInfo("flow", _columnsFlow, _foreignKeysFlow, _indicesFlow);
                final TableInfo _existingFlow = TableInfo.read(db, "flow");
                if (!_infoFlow.equals(_existingFlow)) {
                    return new RoomOpenHelper.ValidationResult(false, "flow(com.sdk.common.utils.database.room.flow.entities.FlowDetailsObjectToDatabase).\n"
                            + " Expected:\n" + _infoFlow + "\n"
                            + " Found:\n" + _existingFlow);
                }
                final HashMap<String, TableInfo.Column> _columnsStopLists = new HashMap<String, TableInfo.Column>(6);
                // In stop_lists, rowid is a declared AUTOINCREMENT column and the whole primary
                // key.
                _columnsStopLists.put("rowid", new TableInfo.Column("rowid", "INTEGER", true, 1, null, 1));
                _columnsStopLists.put("SUPPLIER", new TableInfo.Column("SUPPLIER", "TEXT", false, 0, null, 1));
                _columnsStopLists.put("SERVER_LAST_UPDATE", new TableInfo.Column("SERVER_LAST_UPDATE", "INTEGER", true, 0, null, 1));
                _columnsStopLists.put("LOCAL_LAST_UPDATE", new TableInfo.Column("LOCAL_LAST_UPDATE", "INTEGER", true, 0, null, 1));
                _columnsStopLists.put("TYPE", new TableInfo.Column("TYPE", "TEXT", false, 0, null, 1));
                _columnsStopLists.put("HASH", new TableInfo.Column("HASH", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStopLists = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStopLists = new HashSet<TableInfo.Index>(2);
                // Each index must match createAllTables in name, uniqueness (false here), column
                // order and ASC order per column. For example, swapping TYPE and HASH in the
                // second index would fail validation.
                _indicesStopLists.add(new TableInfo.Index("index_stop_lists_TYPE", false, Arrays.asList("TYPE"), Arrays.asList("ASC")));
                _indicesStopLists.add(new TableInfo.Index("index_stop_lists_TYPE_HASH", false, Arrays.asList("TYPE", "HASH"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoStopLists = new TableInfo("stop_lists", _columnsStopLists, _foreignKeysStopLists, _indicesStopLists);
                final TableInfo _existingStopLists = TableInfo.read(db, "stop_lists");
                if (!_infoStopLists.equals(_existingStopLists)) {
                    return new RoomOpenHelper.ValidationResult(false, "stop_lists(com.sdk.common.utils.database.room.stoplist.StopListDatabaseObject).\n"
                            + " Expected:\n" + _infoStopLists + "\n"
                            + " Found:\n" + _existingStopLists);
                }
                final HashMap<String, TableInfo.Column> _columnsTotals = new HashMap<String, TableInfo.Column>(3);
                // CURR is the only primary key column, so Totals holds at most one row per CURR
                // value; COUNT and AMOUNT are nullable TEXT.
                _columnsTotals.put("CURR", new TableInfo.Column("CURR", "TEXT", true, 1, null, 1));
                _columnsTotals.put("COUNT", new TableInfo.Column("COUNT", "TEXT", false, 0, null, 1));
                _columnsTotals.put("AMOUNT", new TableInfo.Column("AMOUNT", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTotals = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTotals = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTotals = new TableInfo("Totals", _columnsTotals, _foreignKeysTotals, _indicesTotals);
                final TableInfo _existingTotals = TableInfo.read(db, "Totals");
                if (!_infoTotals.equals(_existingTotals)) {
                    return new RoomOpenHelper.ValidationResult(false, "Totals(com.sdk.common.entities.Totals).\n"
                            + " Expected:\n" + _infoTotals + "\n"
                            + " Found:\n" + _existingTotals);
                }
                final HashMap<String, TableInfo.Column> _columnsConnectionParameters = new HashMap<String, TableInfo.Column>(9);
                _columnsConnectionParameters.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsConnectionParameters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("address_type", new TableInfo.Column("address_type", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("connection_type", new TableInfo.Column("connection_type", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("port", new TableInfo.Column("port", "TEXT", false, 0, null, 1));
                // timestamp and main_connection are the only NOT NULL columns in this table
                // besides the key id.
                _columnsConnectionParameters.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                _columnsConnectionParameters.put("main_connection", new TableInfo.Column("main_connection", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionParameters = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesConnectionParameters = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoConnectionParameters = new TableInfo("connection_parameters", _columnsConnectionParameters, _foreignKeysConnectionParameters, _indicesConnectionParameters);
                final TableInfo _existingConnectionParameters = TableInfo.read(db, "connection_parameters");
                if (!_infoConnectionParameters.equals(_existingConnectionParameters)) {
                    return new RoomOpenHelper.ValidationResult(false, "connection_parameters(com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters).\n"
                            + " Expected:\n" + _infoConnectionParameters + "\n"
                            + " Found:\n" + _existingConnectionParameters);
                }
                // Reached only when all five tables match; the message is null because there is
                // nothing to report.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2c35ee98193f688543f14d8a8a762904", "afcc15f0e88e1601624ec1b7982662f4");
        // Builds the SQLite helper from Room's configuration with the same context and file name.
        // The callback is the open helper above, so creation, upgrade and opening all pass through
        // the delegate.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread unless Room was built to allow it, since the deletes,
        // checkpoint and VACUUM below block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The five deletes share one transaction. If any delete throws before
            // setTransactionSuccessful, endTransaction rolls all of them back and no table is left
            // half cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `log_save_data`");
            _db.execSQL("DELETE FROM `flow`");
            _db.execSQL("DELETE FROM `stop_lists`");
            _db.execSQL("DELETE FROM `Totals`");
            _db.execSQL("DELETE FROM `connection_parameters`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, even after a failed delete. A full WAL checkpoint copies the log
            // into the main file, and the cursor is closed right away because its rows are not
            // used.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open. Otherwise it shrinks the file after the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views. The five names
        // listed are the tables whose changes the tracker reports to observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_save_data","flow","stop_lists","Totals","connection_parameters");
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // Room chooses a chain of these migrations by their from and to versions to bring an older
        // file up to version 9. The Arrays.asList result has a fixed size, so callers cannot add
        // to it.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[]{
                new Migration3To4(),
                new Migration4To5(),
                new Migration6To7(),
                new Migration7To8(),
                new Migration8To9()});
        return _autoMigrations;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty, so Room does not ask the builder for any AutoMigrationSpec instance.
        final Set<Class<? extends AutoMigrationSpec>> _requiredAutoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _requiredAutoMigrationSpecs;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO maps to an empty list, so the builder does not have to supply any type
        // converter.
        final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(LogSaveDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FlowDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StopListDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ConnectionDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }
}
