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
import j.o0_2;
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

import q3.m0_2;
import q3.v2_2;

import t3.h_2;

import r3.b_2;
import r3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Schema and DAO wiring for five tables: log_save_data, flow, stop_lists, Totals and
 * connection_parameters. The CREATE statements, the expected descriptions checked in g and the
 * table list given to the InvalidationTracker must be changed together.
 */
public final class ObjectDatabase_Impl extends ObjectDatabase {

    public volatile LogSaveDao firstDao;
    public volatile FlowDao secondDao;
    public volatile StopListDao thirdDao;
    public volatile ConnectionDao fourthDao;

    /**
     * Double-checked lazy creation. The unlocked read is the fast path. The second null check
     * inside the lock stops two threads from each building a DAO. volatile makes a published
     * instance visible to other threads fully built. The other three getters follow the same
     * pattern and share this object's lock.
     */
    @Override
    public LogSaveDao getFirstDao() {
        if (firstDao != null) {
            return firstDao;
        } else {
            synchronized(this) {
                if(firstDao == null) {
                    firstDao = new LogSaveDaoImpl(this);
                }
                return firstDao;
            }
        }
    }

    @Override
    public FlowDao getSecondDao() {
        if (secondDao != null) {
            return secondDao;
        } else {
            synchronized(this) {
                if(secondDao == null) {
                    secondDao = new FlowDao2(this);
                }
                return secondDao;
            }
        }
    }

    @Override
    public StopListDao getThirdDao() {
        if (thirdDao != null) {
            return thirdDao;
        } else {
            synchronized(this) {
                if(thirdDao == null) {
                    thirdDao = new StopListDao_Impl(this);
                }
                return thirdDao;
            }
        }
    }

    @Override
    public ConnectionDao getFourthDao() {
        if (fourthDao != null) {
            return fourthDao;
        } else {
            synchronized(this) {
                if(fourthDao == null) {
                    fourthDao = new ConnectionParametersDao(this);
                }
                return fourthDao;
            }
        }
    }

    @Override
    public f_2 j(m0_2 config) {
        final v2_2 _openCallback = new v2_2(config, new v2_2.a_2(9) {
            @Override
            public void a(final e_2 db) {
                // Every statement uses IF NOT EXISTS, so running this block against a file that
                // already has these tables or indexes leaves them as they are.
                db.E0("CREATE TABLE IF NOT EXISTS `log_save_data` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trx_id` TEXT, `field_name` TEXT, `field_value` TEXT)");
                db.E0("CREATE TABLE IF NOT EXISTS `flow` (`id` TEXT NOT NULL, `hash` TEXT, `main` INTEGER NOT NULL, `cmd_id` TEXT, `flow_json` TEXT, PRIMARY KEY(`id`))");
                db.E0("CREATE TABLE IF NOT EXISTS `stop_lists` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SUPPLIER` TEXT, `SERVER_LAST_UPDATE` INTEGER NOT NULL, `LOCAL_LAST_UPDATE` INTEGER NOT NULL, `TYPE` TEXT, `HASH` TEXT)");
                // The two index names and column lists must match the entries added to
                // _indicesStopLists in g, including the ASC order.
                db.E0("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE` ON `stop_lists` (`TYPE`)");
                db.E0("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE_HASH` ON `stop_lists` (`TYPE`, `HASH`)");
                db.E0("CREATE TABLE IF NOT EXISTS `Totals` (`CURR` TEXT NOT NULL, `COUNT` TEXT, `AMOUNT` TEXT, PRIMARY KEY(`CURR`))");
                db.E0("CREATE TABLE IF NOT EXISTS `connection_parameters` (`id` TEXT NOT NULL, `name` TEXT, `address_type` TEXT, `protocol` TEXT, `connection_type` TEXT, `address` TEXT, `port` TEXT, `timestamp` INTEGER NOT NULL, `main_connection` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.E0("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash literal is also the first string passed after the callback; keep the
                // two identical. INSERT OR REPLACE keeps a single row at id 42 however often it
                // runs.
                db.E0("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c35ee98193f688543f14d8a8a762904')");
            }

            @Override
            public void b(final e_2 db) {
                // Each drop uses IF EXISTS, so a missing table does not stop the rest.
                // room_master_table is not dropped here.
                db.E0("DROP TABLE IF EXISTS `log_save_data`");
                db.E0("DROP TABLE IF EXISTS `flow`");
                db.E0("DROP TABLE IF EXISTS `stop_lists`");
                db.E0("DROP TABLE IF EXISTS `Totals`");
                db.E0("DROP TABLE IF EXISTS `connection_parameters`");
                if (ObjectDatabase_Impl.this.h != null) {
                    final int _size = ObjectDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ObjectDatabase_Impl.this.h.get(_i).getClass();
                    }
                }
            }

            @Override
            public void c(final e_2 db) {
                if (ObjectDatabase_Impl.this.h != null) {
                    final int _size = ObjectDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ObjectDatabase_Impl.this.h.get(_i).getClass();
                    }
                }
            }

            @Override
            public void d(final e_2 db) {
                ObjectDatabase_Impl.this.a = db;
                ObjectDatabase_Impl.this.A(db);
                if (ObjectDatabase_Impl.this.h != null) {
                    final int _size = ObjectDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ObjectDatabase_Impl.this.h.get(_i).getClass();
                    }
                }
            }

            @Override
            public void e(final e_2 db) {
            }

            @Override
            public void f(final e_2 db) {
                t3.c_2.b(db);
            }

            @Override
            public v2_2.b_2 g(final e_2 db) {
                // Each table is described column by column and compared for equality with what
                // h_2.a gives for the same name on db. The first table that differs ends the check
                // with false and a message holding both descriptions, so later tables are not
                // checked.
                final HashMap<String, h_2.a_2> _columnsLogSaveData = new HashMap<String, h_2.a_2>(4);
                _columnsLogSaveData.put("rowId", new h_2.a_2("rowId", "INTEGER", true, 1, null, 1));
                _columnsLogSaveData.put("trx_id", new h_2.a_2("trx_id", "TEXT", false, 0, null, 1));
                _columnsLogSaveData.put("field_name", new h_2.a_2("field_name", "TEXT", false, 0, null, 1));
                _columnsLogSaveData.put("field_value", new h_2.a_2("field_value", "TEXT", false, 0, null, 1));
                // No CREATE statement declares a foreign key, so every foreign key set is empty.
                final HashSet<h_2.b_2> _foreignKeysLogSaveData = new HashSet<h_2.b_2>(0);
                final HashSet<h_2.d_2> _indicesLogSaveData = new HashSet<h_2.d_2>(0);
                final h_2 _infoLogSaveData = new h_2("log_save_data", _columnsLogSaveData, _foreignKeysLogSaveData, _indicesLogSaveData);
                final h_2 _existingLogSaveData = h_2.a(db, "log_save_data");
                if (!_infoLogSaveData.equals(_existingLogSaveData)) {
                    return new v2_2.b_2(false, "log_save_data(com.sdk.common.messages.aria.entities.LogSaveData).\n"
                            + " Expected:\n" + _infoLogSaveData + "\n"
                            + " Found:\n" + _existingLogSaveData);
                }
                final HashMap<String, h_2.a_2> _columnsFlow = new HashMap<String, h_2.a_2>(5);
                _columnsFlow.put("id", new h_2.a_2("id", "TEXT", true, 1, null, 1));
                _columnsFlow.put("hash", new h_2.a_2("hash", "TEXT", false, 0, null, 1));
                _columnsFlow.put("main", new h_2.a_2("main", "INTEGER", true, 0, null, 1));
                _columnsFlow.put("cmd_id", new h_2.a_2("cmd_id", "TEXT", false, 0, null, 1));
                _columnsFlow.put("flow_json", new h_2.a_2("flow_json", "TEXT", false, 0, null, 1));
                final HashSet<h_2.b_2> _foreignKeysFlow = new HashSet<h_2.b_2>(0);
                final HashSet<h_2.d_2> _indicesFlow = new HashSet<h_2.d_2>(0);
                final h_2 _infoFlow = new h_2("flow", _columnsFlow, _foreignKeysFlow, _indicesFlow);
                final h_2 _existingFlow = h_2.a(db, "flow");
                if (!_infoFlow.equals(_existingFlow)) {
                    return new v2_2.b_2(false, "flow(com.sdk.common.utils.database.room.flow.entities.FlowDetailsObjectToDatabase).\n"
                            + " Expected:\n" + _infoFlow + "\n"
                            + " Found:\n" + _existingFlow);
                }
                final HashMap<String, h_2.a_2> _columnsStopLists = new HashMap<String, h_2.a_2>(6);
                _columnsStopLists.put("rowid", new h_2.a_2("rowid", "INTEGER", true, 1, null, 1));
                _columnsStopLists.put("SUPPLIER", new h_2.a_2("SUPPLIER", "TEXT", false, 0, null, 1));
                _columnsStopLists.put("SERVER_LAST_UPDATE", new h_2.a_2("SERVER_LAST_UPDATE", "INTEGER", true, 0, null, 1));
                _columnsStopLists.put("LOCAL_LAST_UPDATE", new h_2.a_2("LOCAL_LAST_UPDATE", "INTEGER", true, 0, null, 1));
                _columnsStopLists.put("TYPE", new h_2.a_2("TYPE", "TEXT", false, 0, null, 1));
                _columnsStopLists.put("HASH", new h_2.a_2("HASH", "TEXT", false, 0, null, 1));
                final HashSet<h_2.b_2> _foreignKeysStopLists = new HashSet<h_2.b_2>(0);
                // Only stop_lists has indices; both mirror the CREATE INDEX statements in a.
                final HashSet<h_2.d_2> _indicesStopLists = new HashSet<h_2.d_2>(2);
                _indicesStopLists.add(new h_2.d_2("index_stop_lists_TYPE", false, Arrays.asList("TYPE"), Arrays.asList("ASC")));
                _indicesStopLists.add(new h_2.d_2("index_stop_lists_TYPE_HASH", false, Arrays.asList("TYPE", "HASH"), Arrays.asList("ASC", "ASC")));
                final h_2 _infoStopLists = new h_2("stop_lists", _columnsStopLists, _foreignKeysStopLists, _indicesStopLists);
                final h_2 _existingStopLists = h_2.a(db, "stop_lists");
                if (!_infoStopLists.equals(_existingStopLists)) {
                    return new v2_2.b_2(false, "stop_lists(com.sdk.common.utils.database.room.stoplist.StopListDatabaseObject).\n"
                            + " Expected:\n" + _infoStopLists + "\n"
                            + " Found:\n" + _existingStopLists);
                }
                final HashMap<String, h_2.a_2> _columnsTotals = new HashMap<String, h_2.a_2>(3);
                _columnsTotals.put("CURR", new h_2.a_2("CURR", "TEXT", true, 1, null, 1));
                _columnsTotals.put("COUNT", new h_2.a_2("COUNT", "TEXT", false, 0, null, 1));
                _columnsTotals.put("AMOUNT", new h_2.a_2("AMOUNT", "TEXT", false, 0, null, 1));
                final HashSet<h_2.b_2> _foreignKeysTotals = new HashSet<h_2.b_2>(0);
                final HashSet<h_2.d_2> _indicesTotals = new HashSet<h_2.d_2>(0);
                final h_2 _infoTotals = new h_2("Totals", _columnsTotals, _foreignKeysTotals, _indicesTotals);
                final h_2 _existingTotals = h_2.a(db, "Totals");
                if (!_infoTotals.equals(_existingTotals)) {
                    return new v2_2.b_2(false, "Totals(com.sdk.common.entities.Totals).\n"
                            + " Expected:\n" + _infoTotals + "\n"
                            + " Found:\n" + _existingTotals);
                }
                final HashMap<String, h_2.a_2> _columnsConnectionParameters = new HashMap<String, h_2.a_2>(9);
                _columnsConnectionParameters.put("id", new h_2.a_2("id", "TEXT", true, 1, null, 1));
                _columnsConnectionParameters.put("name", new h_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("address_type", new h_2.a_2("address_type", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("protocol", new h_2.a_2("protocol", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("connection_type", new h_2.a_2("connection_type", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("address", new h_2.a_2("address", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("port", new h_2.a_2("port", "TEXT", false, 0, null, 1));
                _columnsConnectionParameters.put("timestamp", new h_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
                _columnsConnectionParameters.put("main_connection", new h_2.a_2("main_connection", "INTEGER", true, 0, null, 1));
                final HashSet<h_2.b_2> _foreignKeysConnectionParameters = new HashSet<h_2.b_2>(0);
                final HashSet<h_2.d_2> _indicesConnectionParameters = new HashSet<h_2.d_2>(0);
                final h_2 _infoConnectionParameters = new h_2("connection_parameters", _columnsConnectionParameters, _foreignKeysConnectionParameters, _indicesConnectionParameters);
                final h_2 _existingConnectionParameters = h_2.a(db, "connection_parameters");
                if (!_infoConnectionParameters.equals(_existingConnectionParameters)) {
                    return new v2_2.b_2(false, "connection_parameters(com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters).\n"
                            + " Expected:\n" + _infoConnectionParameters + "\n"
                            + " Found:\n" + _existingConnectionParameters);
                }
                // Reached only when all five tables compared equal.
                return new v2_2.b_2(true, null);
            }
        }, "2c35ee98193f688543f14d8a8a762904", "afcc15f0e88e1601624ec1b7982662f4");
        final f_2.b_2.a_2 _sqliteConfigBuilder = new f_2.b_2.a_2(config.b);
        _sqliteConfigBuilder.b = config.c;
        _sqliteConfigBuilder.c = _openCallback;
        final f_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        return config.a.a(_sqliteConfig);
    }

    @Override
    public void f() {
        super.c();
        final e_2 _db = d.u3();
        try {
            // The five DELETE statements all sit between e and I, and k runs in finally, so k is
            // reached even when a DELETE throws.
            super.e();
            // No table references another, so the delete order carries no constraint.
            _db.E0("DELETE FROM `log_save_data`");
            _db.E0("DELETE FROM `flow`");
            _db.E0("DELETE FROM `stop_lists`");
            _db.E0("DELETE FROM `Totals`");
            _db.E0("DELETE FROM `connection_parameters`");
            super.I();
        } finally {
            super.k();
            _db.y3("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.a4()) {
                // VACUUM rebuilds the file to give back the space the deletes freed; SQLite
                // refuses it inside an open transaction.
                _db.E0("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker i() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Every table created in a must be named here, or observers of that table are not told
        // about its changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_save_data","flow","stop_lists","Totals","connection_parameters");
    }

    @Override
    public List<c_2> l(
            @o0_2 final Map<Class<? extends b_2>, b_2> autoMigrationSpecsMap) {
        // Arrays.asList returns a fixed-size list, so adding to the result throws.
        final List<c_2> _autoMigrations = Arrays.asList(new c_2[]{
                new Migration3To4(),
                new Migration4To5(),
                new Migration6To7(),
                new Migration7To8(),
                new Migration8To9()});
        return _autoMigrations;
    }

    @Override
    public Set<Class<? extends b_2>> r() {
        final Set<Class<? extends b_2>> _requiredAutoMigrationSpecs = new HashSet<Class<? extends b_2>>();
        return _requiredAutoMigrationSpecs;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> s() {
        final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO maps to an empty list, so none declares extra converter classes.
        _typeConvertersMap.put(LogSaveDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FlowDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StopListDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ConnectionDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }
}
