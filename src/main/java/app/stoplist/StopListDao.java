/*
 * Declares the SQL operations on the stop_lists table: bulk insert with replacement, deletes by
 * hash, by type or of all rows, reads by supplier or of all rows, single-row lookups by exact hash
 * or by a hash that is a prefix of given data, and the largest stored timestamps. The prefix
 * lookup compares HASH with the first 1 to 19 characters of data, so a stored hash longer than 19
 * characters is never found that way, and it returns one row even when several match.
 */
package app.stoplist;

import java.util.List;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface StopListDao {

    /**
     * Returns the column maximum as text, or null when the table has no rows, because SQL max over
     * no rows yields NULL.
     */
    @Query("SELECT max(LOCAL_LAST_UPDATE) FROM stop_lists")
    String getMaxLocalLastUpdate();

    @Query("SELECT max(SERVER_LAST_UPDATE) FROM stop_lists")
    String getMaxServerLastUpdate();

    @Query("DELETE FROM stop_lists WHERE HASH = :hash")
    void deleteByHash(String hash);

    @Query("SELECT * FROM stop_lists WHERE SUPPLIER = :supplier")
    List<StopList> getBySupplier(String supplier);

    @Query("DELETE FROM stop_lists")
    void deleteAll();

    /**
     * REPLACE applies on a rowid conflict, since neither index is unique: an entity carrying an
     * existing nonzero rowId overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<StopList> stopLists);

    @Query("SELECT * FROM stop_lists")
    List<StopList> getAll();

    /**
     * Both values must match exactly; a null argument matches nothing, because a comparison with
     * NULL is never true.
     */
    @Query("SELECT * FROM stop_lists WHERE TYPE = :type AND HASH = :encryptedData")
    StopList findByTypeAndHash(String type, String encryptedData);

    // Finds an entry of the given type whose HASH equals one of the first 1..19 characters of data.
    @Query("SELECT * \n" +
            "FROM stop_lists \n" +
            "WHERE TYPE = :type AND (\n" +
            "  HASH = substr(:data, 1, 1) OR \n" +
            "  HASH = substr(:data, 1, 2) OR\n" +
            "  HASH = substr(:data, 1, 3) OR\n" +
            "  HASH = substr(:data, 1, 4) OR\n" +
            "  HASH = substr(:data, 1, 5) OR\n" +
            "  HASH = substr(:data, 1, 6) OR\n" +
            "  HASH = substr(:data, 1, 7) OR\n" +
            "  HASH = substr(:data, 1, 8) OR\n" +
            "  HASH = substr(:data, 1, 9) OR\n" +
            "  HASH = substr(:data, 1, 10) OR\n" +
            "  HASH = substr(:data, 1, 11) OR\n" +
            "  HASH = substr(:data, 1, 12) OR\n" +
            "  HASH = substr(:data, 1, 13) OR\n" +
            "  HASH = substr(:data, 1, 14) OR\n" +
            "  HASH = substr(:data, 1, 15) OR\n" +
            "  HASH = substr(:data, 1, 16) OR\n" +
            "  HASH = substr(:data, 1, 17) OR\n" +
            "  HASH = substr(:data, 1, 18) OR\n" +
            "  HASH = substr(:data, 1, 19)\n" +
            ")")
    StopList findByTypeAndDataPrefix(String type, String data);


    @Query("DELETE FROM stop_lists WHERE TYPE = :type")
    void deleteByType(String type);

}
