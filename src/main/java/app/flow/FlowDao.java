/*
 * Room data access for the flow table, where a main column of 1 marks the active flow.
 */
package app.flow;

import java.util.List;

import app.flowdata.FlowEntity;
import androidx.room.Insert;
import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface FlowDao {

    @Query("SELECT * FROM flow")
    List<FlowEntity> getAll();

    @Query("SELECT * FROM flow WHERE id = :id")
    FlowEntity getFlowById(String id);

    /**
     * Room returns null when no row has main = 1.
     */
    @Query("SELECT * FROM flow WHERE main = 1")
    FlowEntity getMainFlow();

    /**
     * This sets the flag without clearing other rows, so clearMainFlag must run first to keep at
     * most one main flow.
     */
    @Query("UPDATE flow SET main = 1 WHERE id = :id")
    void setMainFlow(String id);

    @Query("UPDATE flow SET main = 0")
    void clearMainFlag();

    FlowEntity activateFlow(String id);

    void insertFlow(FlowEntity flow);

    @Insert(onConflict = 1)
    void upsertFlow(FlowEntity flow);

    @Query("DELETE FROM flow WHERE id = :id")
    void deleteFlowById(String id);

    @Query("DELETE FROM flow")
    void deleteAllFlows();

    /**
     * The new command id comes first and the target flow id second.
     */
    @Query("UPDATE flow SET cmd_id = :commandId WHERE id = :flowId" )
    void setCommandId(String commandId, String flowId);

    @Query("SELECT * FROM flow WHERE id = 'PRIVAT_LOCAL'")
    FlowEntity getBankLocalFlow();

    @Query("SELECT * FROM flow WHERE id = 'RZD_LOCAL'")
    FlowEntity getRailwayLocalFlow();
}
