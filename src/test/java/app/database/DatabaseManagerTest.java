package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import app.db.BaseTransactionDao;
import entity.TransactionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local SQL database built from assets/database.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private static ContentValues row(String trace, String amount) {
        ContentValues v = new ContentValues();
        v.put("trace", trace);
        v.put("amount", amount);
        v.put("card_no", "6222020000000001");
        return v;
    }

    @Test
    public void insertUpdateQueryAndDeleteRowsOfTheSchemaTable() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        db.clearTable("transaction_data");

        assertTrue(db.insert("transaction_data", row("000001", "1500")) > 0);
        assertTrue(db.insert("transaction_data", row("000002", "700")) > 0);
        assertEquals(2, db.count("transaction_data", "1 = 1"));

        ContentValues change = new ContentValues();
        change.put("amount", "1600");
        assertEquals(1, db.update("transaction_data", change, "trace = ?", new String[]{"000001"}));
        Cursor c = db.rawQuery("select amount from transaction_data where trace = ?", new String[]{"000001"});
        assertEquals("1600", c.getString(0));
        c.close();

        assertEquals(1, db.delete("transaction_data", "trace = ?", new String[]{"000002"}));
        Cursor all = db.queryTable("transaction_data");
        assertEquals(1, all.getCount());
        all.close();
    }

    @Test
    public void transactionDaoUpdatesStoreTheValuesAsGiven() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        db.clearTable("transaction_data");
        db.insert("transaction_data", row("000001", "1500"));
        BaseTransactionDao dao = new BaseTransactionDao() {
            @Override public ContentValues toContentValues(TransactionRecord record) { return null; }
            @Override public TransactionRecord toRecord(Cursor cursor) { return null; }
        };
        dao.init("transaction_data", "trace");

        dao.updateField("000001", "amount", "15'00");
        ContentValues blob = new ContentValues();
        blob.put("card_no", new byte[]{0x62, 0x22});
        dao.updateWithValues("trace = '000001'", blob);
        Cursor c = db.rawQuery("select amount, card_no from transaction_data where trace = ?", new String[]{"000001"});
        assertEquals("15'00", c.getString(0));
        assertArrayEquals(new byte[]{0x62, 0x22}, c.getBlob(1));
        c.close();
    }

    @Test
    public void everyOperationRefusesBeforeInit() {
        DatabaseManager db = new DatabaseManager();
        try {
            db.insert("transaction_data", row("1", "1"));
            fail();
        } catch (Exception expected) {
            // not initialized
        }
        try {
            db.queryTable("transaction_data");
            fail();
        } catch (Exception expected) {
            // not initialized
        }
    }
}
