/*
 * Holds one row of the stop_lists table: a supplier, two timestamps stored as longs, a type and a
 * hash string, with getters and setters that the data access code uses to bind rows on insert and
 * to rebuild them on read.
 */
package app.stoplist;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The TYPE index serves filters on type alone, such as deleteByType, and the composite (TYPE,
 * HASH) index serves lookups that filter on both columns, such as findByTypeAndHash.
 */
@Entity(
    indices = {@Index(value = {"TYPE"}),
            @Index(value = {"TYPE", "HASH"})},
        tableName = "stop_lists")
public class StopList {

    // Left at 0 for a new row; the insert binds it through nullif(?, 0), so 0 becomes NULL and
    // SQLite assigns the next rowid.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "rowid")
    public int rowId;

    @ColumnInfo(name = "SUPPLIER")
    public String supplier;

    @ColumnInfo(name = "SERVER_LAST_UPDATE")
    public long serverLastUpdate;

    @ColumnInfo(name = "LOCAL_LAST_UPDATE")
    public long localLastUpdate;

    @ColumnInfo(name = "TYPE")
    public String type;

    @ColumnInfo(name = "HASH")
    public String hash;


    // Sets every column except rowId, which stays 0 until setRowId is called; reads from the
    // database construct the object first and then call setRowId with the stored value.
    public StopList(String supplier, long serverLastUpdate, long localLastUpdate, String type, String hash) {
        this.supplier = supplier;
        this.serverLastUpdate = serverLastUpdate;
        this.localLastUpdate = localLastUpdate;
        this.type = type;
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setLocalLastUpdate(long localLastUpdate) { this.localLastUpdate = localLastUpdate; }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getLocalLastUpdate() {
        return localLastUpdate;
    }

    public void setServerLastUpdate(long serverLastUpdate) {
        this.serverLastUpdate = serverLastUpdate;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public int getRowId() {
        return rowId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getServerLastUpdate() {
        return serverLastUpdate;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getType() {
        return type;
    }
}
