package app.flowdata;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored flow (table "flow"): its id, hash, whether it is the main flow, the id of the
 * LOAD_FLOW command that brought it and the flow itself as JSON.
 */
@Entity(tableName = "flow")
public class FlowEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @ColumnInfo(name = "hash")
    public String hash;

    @ColumnInfo(name = "main")
    public boolean isMain;

    @ColumnInfo(name = "cmd_id")
    public String cmdId;

    @ColumnInfo(name = "flow_json")
    public String flowJson;

    public FlowEntity() {
    }

    public FlowEntity(@NonNull String id, String hash, boolean isMain, String cmdId, String flowJson) {
        this.id = id;
        this.hash = hash;
        this.isMain = isMain;
        this.cmdId = cmdId;
        this.flowJson = flowJson;
    }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public boolean isMain() {
        return isMain;
    }

    public String getCmdId() {
        return cmdId;
    }

    public String getFlowJson() {
        return flowJson;
    }
}
