package com.sdk.common.utils.database.room.common;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.connection.ConnectionDao;
import app.flow.FlowDao;
import app.logsave.LogSaveDao;
import app.stoplist.StopListDao;

/**
 * The program's Room database (tables log_save_data, flow, stop_lists, Totals and
 * connection_parameters; schema version 9). Room builds ObjectDatabase_Impl for it.
 */
public abstract class ObjectDatabase extends RoomDatabase {

    /**
     * The one step that has no automatic migration: version 5 to 6 brings the stop_lists table
     * and its two indexes to the shape the schema checks.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `stop_lists` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SUPPLIER` TEXT, `SERVER_LAST_UPDATE` INTEGER NOT NULL, `LOCAL_LAST_UPDATE` INTEGER NOT NULL, `TYPE` TEXT, `HASH` TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE` ON `stop_lists` (`TYPE`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_stop_lists_TYPE_HASH` ON `stop_lists` (`TYPE`, `HASH`)");
        }
    };

    public static final Migration[] MIGRATIONS = new Migration[]{MIGRATION_5_6};

    public abstract LogSaveDao getLogSaveDao();

    public abstract FlowDao getFlowDao();

    public abstract StopListDao getStopListDao();

    public abstract ConnectionDao getConnectionDao();
}
