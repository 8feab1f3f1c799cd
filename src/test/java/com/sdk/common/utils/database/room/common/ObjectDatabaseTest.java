package com.sdk.common.utils.database.room.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connection.ConnectionDao;
import app.connection2.ConnectionParameters;
import app.receipt2.LogSaveData;
import app.service.AriaDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ObjectDatabaseTest {

    /** Room refuses queries on the main thread; the program runs them on worker threads too. */
    private static void onWorker(Runnable body) throws Exception {
        Executors.newSingleThreadExecutor().submit(body).get();
    }

    private static ObjectDatabase open(Context context) {
        AriaDatabaseHelper helper = AriaDatabaseHelper.getInstance();
        helper.init(context);
        return helper.getService();
    }

    /** Connection profiles keep a single main connection. */
    @Test
    public void connectionProfilesKeepOneMainConnection() throws Exception {
        onWorker(() -> connectionProfiles());
    }

    private void connectionProfiles() {
        ConnectionDao dao = open(RuntimeEnvironment.getApplication()).getConnectionDao();
        ConnectionParameters first = new ConnectionParameters("first", "ip", "http", "127.0.0.1", "7777");
        ConnectionParameters second = new ConnectionParameters("second", "dns", "https", "localhost", "5443");
        first.setTimestamp(1);
        second.setTimestamp(2);

        dao.updateConnection(first);
        dao.updateConnection(second);
        assertEquals(first.getConnectionId(), dao.getMainConnectionId());
        assertFalse(dao.getAll().get(1).isMainConnection());

        second.setMainConnection(true);
        dao.updateConnection(second);
        assertEquals(second.getConnectionId(), dao.getMainConnectionId());
        assertEquals(1, dao.getAll().stream().filter(ConnectionParameters::isMainConnection).count());
        assertEquals("localhost", dao.getMainConnection().getAddress());

        dao.remove(second.getConnectionId());
        assertNull(dao.getMainConnectionId());
    }

    /** A version 3 database is migrated to the current schema and keeps its rows. */
    @Test
    public void version3DatabaseIsMigratedAndKeepsItsRows() throws Exception {
        onWorker(() -> migrateVersion3());
    }

    private void migrateVersion3() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AriaDatabaseHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE `log_save_data` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trx_id` TEXT, `field_name` TEXT, `field_value` TEXT)");
        old.execSQL("CREATE TABLE `flow` (`id` TEXT NOT NULL, `hash` TEXT, `main` INTEGER NOT NULL, `flow_json` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO `log_save_data` (`trx_id`, `field_name`, `field_value`) VALUES (?, ?, ?)", new Object[]{"T1", "AMOUNT", "1500"});
        old.execSQL("INSERT INTO `flow` (`id`, `hash`, `main`, `flow_json`) VALUES (?, ?, ?, ?)", new Object[]{"MAIN", "ab12", 1, "{}"});
        old.setVersion(3);
        old.close();

        ObjectDatabase db = open(context);

        List<LogSaveData> rows = db.getLogSaveDao().findByTrxId("T1");
        assertEquals(1, rows.size());
        assertEquals("1500", rows.get(0).getFieldValue());
        assertEquals("ab12", db.getFlowDao().getMainFlow().getHash());
        assertNull(db.getFlowDao().getMainFlow().getCmdId());
        assertTrue(db.getConnectionDao().getAll().isEmpty());
        assertTrue(db.getStopListDao().getAll().isEmpty());
        assertEquals(9, db.getOpenHelper().getReadableDatabase().getVersion());
    }
}
