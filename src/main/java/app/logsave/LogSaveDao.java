/*
 * Declares the Room data access interface for the log_save_data table. The table keeps one row per
 * field of a transaction, as trx_id, field_name and field_value. Writes replace conflicting rows,
 * and lookups filter by field name, value or trx_id. Two aggregate queries pair each transaction's
 * currency row with its amount row to total amounts per currency.
 */
package app.logsave;

import com.sdk.common.entities.CurrencyTotals;

import java.util.List;

import androidx.room.Insert;
import androidx.room.Dao;
import androidx.room.Query;

import app.receipt2.LogSaveData;

@Dao
public interface LogSaveDao {
    /**
     * The two aggregate queries below write 'amount' and 'currency' as literals, so changing these
     * constants does not change what those queries match.
     */
    String AMOUNT_FIELD = "amount";
    String CURRENCY_FIELD = "currency";
    String TR_ID_FIELD = "TR_ID";
    String BATCH_ID_FIELD = "BATCH_ID";
    String LK_KCV_FIELD = "LK_KCV";

    // 1 = replace on conflict
    @Insert(onConflict = 1)
    void insert(LogSaveData logSaveData);

    @Insert(onConflict = 1)
    void insertAll(List<LogSaveData> logSaveDataList);

    /**
     * Counts the currency-to-amount pairs inside each currency group and adds the group counts,
     * which gives the total number of joined pairs; for T1 EUR 10, T2 EUR 5 and T3 USD 7 it
     * returns 2 + 1 = 3.
     */
    @Query("SELECT sum(lsd3.COUNT) FROM (SELECT count(*) COUNT from (select * from  log_save_data lsd where lsd.field_name='currency') lsd1 \n" +
            "join \n" +
            " (select * from  log_save_data lsd where lsd.field_name='amount') lsd2 \n" +
            "on lsd1.trx_id = lsd2.trx_id \n" +
            "group by lsd1.field_value) lsd3")
    int countJoinedTransactions();

    /**
     * Special case to calculate total amount by currency
     *
     * @return totals and transaction counts per currency code
     */
    @Query(
            "SELECT lsd1.field_value CURR, sum(lsd2.field_value) AMOUNT, COUNT(*) COUNT FROM (SELECT * FROM  log_save_data lsd WHERE lsd.field_name='currency') lsd1 JOIN(SELECT * FROM  log_save_data lsd WHERE lsd.field_name='amount') lsd2 \n" +
                    "ON lsd1.trx_id = lsd2.trx_id \n" +
                    "GROUP BY lsd1.field_value")
    List<CurrencyTotals> summarizeByCurrency();

    @Query("SELECT * FROM log_save_data")
    List<LogSaveData> getAll();

    /**
     * Same filter as findByFieldName but returns a single row; the query has no ORDER BY, so when
     * several rows share the name, which one comes back is not fixed.
     */
    @Query("SELECT * FROM log_save_data WHERE field_name = :name")
    LogSaveData findFirstByFieldName(final String name);

    @Query("SELECT * FROM log_save_data WHERE field_name = :name AND field_value = :value")
    LogSaveData findByFieldAndValue(final String name, final String value);

    @Query("SELECT * FROM log_save_data WHERE field_name = :name AND trx_id = :trxId")
    LogSaveData findByFieldAndTrx(final String name, final String trxId);

    @Query("DELETE FROM log_save_data WHERE field_name = :name AND trx_id = :trxId")
    void deleteByFieldAndTrx(final String name, final String trxId);

    @Query("DELETE FROM log_save_data")
    void deleteAll();

    @Query("SELECT * FROM log_save_data WHERE trx_id = :trxId")
    List<LogSaveData> findByTrxId(final String trxId);

    @Query("SELECT * FROM log_save_data WHERE field_name = :name")
    List<LogSaveData> findByFieldName(String name);
}
