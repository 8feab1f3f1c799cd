/*
 * Room entity for the table log_save_data, with one row per field name and value of a transaction;
 * Gson can also serialize it under snake_case keys. fromTrxMap flattens a transaction map into
 * such rows, tags each with the map's TR_ID value and skips any value that
 * FlowTokens.hasPercentPair flags. rowId stays 0 so that Room assigns it on insert.
 */
package app.receipt2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.flow.FlowTokens;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "log_save_data")
public class LogSaveData {

    @Expose
    @SerializedName("field_name")
    @ColumnInfo(name = "field_name")
    public String fieldName;

    @Expose
    @SerializedName("field_value")
    @ColumnInfo(name = "field_value")
    public String fieldValue;

    @Expose
    @SerializedName("row_id")
    @PrimaryKey(autoGenerate = true)
    public long rowId;

    @Expose
    @SerializedName("trx_id")
    @ColumnInfo(name = "trx_id")
    public String trxId;

    /**
     * Row order follows the map's iteration order. A missing TR_ID gives rows with a null trxId,
     * and the TR_ID entry is itself stored as a row if it passes the filter.
     */
    public static List<LogSaveData> fromTrxMap(Map<String, String> map) {
        ArrayList<LogSaveData> list = new ArrayList<>();
        String trxId = map.get("TR_ID");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!FlowTokens.hasPercentPair(entry.getValue())) {
                list.add(new LogSaveData(trxId, entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getFieldValue() {
        return this.fieldValue;
    }

    public long getRowId() {
        return this.rowId;
    }

    public String getTrxId() {
        return this.trxId;
    }

    @Ignore
    public LogSaveData(LogSaveData logSaveData) {
        this.trxId = logSaveData.trxId;
        this.fieldName = logSaveData.fieldName;
        this.fieldValue = logSaveData.fieldValue;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setTrxId(String trxId) {
        this.trxId = trxId;
    }

    public LogSaveData() {
    }

    @Ignore
    public LogSaveData(String trxId, String fieldName, String fieldValue) {
        this.trxId = trxId;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }
}
