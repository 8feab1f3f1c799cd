package app.flow;

import java.util.List;

import app.flowdata.FlowEntity;
import q3.d1_2;
import q3.k0_2;
import q3.n1_2;

@k0_2
public interface FlowDao {

    @n1_2("SELECT * FROM flow")
    List<FlowEntity> getAll();

    @n1_2("SELECT * FROM flow WHERE id = :id")
    FlowEntity getFlowById(String id);

    /**
     * Returns a single row, so it relies on the helpers clearing the flag first to keep at most
     * one match.
     */
    @n1_2("SELECT * FROM flow WHERE main = 1")
    FlowEntity getMainFlow();

    @n1_2("UPDATE flow SET main = 1 WHERE id = :id")
    void setMainFlow(String id);

    /**
     * Affects every row, not just the current main flow.
     */
    @n1_2("UPDATE flow SET main = 0")
    void clearMainFlag();

    FlowEntity activateFlow(String id);

    void insertFlow(FlowEntity flow);

    @d1_2(onConflict = 1)
    void upsertFlow(FlowEntity flow);

    @n1_2("DELETE FROM flow WHERE id = :id")
    void deleteFlowById(String id);

    @n1_2("DELETE FROM flow")
    void deleteAllFlows();

    /**
     * commandId comes first and flowId second; swapping them updates nothing or the wrong row.
     */
    @n1_2("UPDATE flow SET cmd_id = :commandId WHERE id = :flowId" )
    void setCommandId(String commandId, String flowId);

    /**
     * Found only when a row is stored under exactly this fixed id.
     */
    @n1_2("SELECT * FROM flow WHERE id = 'PRIVAT_LOCAL'")
    FlowEntity getBankLocalFlow();

    @n1_2("SELECT * FROM flow WHERE id = 'RZD_LOCAL'")
    FlowEntity getRailwayLocalFlow();
}
