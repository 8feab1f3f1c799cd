/*
 * Tracks a message-handling transaction: the flow and step ids, a name-to-value variable map, the
 * last command and a refresh flag. Variables come in through mergeVars, addVars or setSetVars and
 * go out as CommandAction.SetVar lists. getVarList copies every map entry into a new SetVar, and
 * getFilteredVars filters that copy. clear resets every field to its constructor value.
 */
package com.sdk.common.processing.transactioncontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.command2.BaseCommand;
import app.flow.FlowTokens;
import app.receipt2.CommandAction;

public class MessageHandlerTransactionContext extends TransactionContext {

    private String flowId;

    private String stepId;

    private Map<String, String> setVars;

    private BaseCommand lastCommand;

    private boolean isRefreshable;

    public MessageHandlerTransactionContext() {

        flowId = null;

        stepId = null;

        setVars = new HashMap<>();

        lastCommand = null;

        isRefreshable = false;
    }

    //aggiunge le variabili alla mappa
    public void mergeVars(Map<String, String> vars) {
        // An entry whose key already exists overwrites the stored value; a null vars map throws
        // NullPointerException.
        Iterator<Map.Entry<String, String>> it = vars.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            setVars.put(entry.getKey(), entry.getValue());
        }

    }

    //restituisce solo le variabili FIN_ senza token, FIN_AMOUNT senza punto
    public List<CommandAction.SetVar> getFilteredVars() {
        // Each element of vars is a fresh SetVar built by getVarList, so rewriting a FIN_AMOUNT
        // value below changes only the returned object and never setVars. The result follows
        // HashMap iteration order, which is not fixed.
        List<CommandAction.SetVar> fout = new ArrayList();
        List<CommandAction.SetVar> vars = getVarList();
        for (int i = 0; i < vars.size(); i++) {
            CommandAction.SetVar var = vars.get(i);
            // Kept only when FlowTokens finds neither a percent pair nor a hash pair in the value
            // and the name starts with FIN_; FIN_AMOUNT with value 12.50 passes, while a name
            // without that prefix never does.
            if (
                    !FlowTokens.hasPercentPair(var.getValue()) &&
                            !FlowTokens.hasHashPair(var.getValue()) &&
                            var.getVar().startsWith("FIN_")) {

                if ("FIN_AMOUNT".equals(var.getVar())) {
                    // Removes every dot: 12.50 becomes 1250 and 1.234.56 becomes 123456.
                    var.setValue(var.getValue().replace(".", ""));
                    fout.add(var);
                } else {
                    fout.add(vars.get(i));
                }


            }
        }
        return fout;
    }

    public String getFlowId() {
        return flowId;
    }

    public BaseCommand getLastCommand() {
        return lastCommand;
    }

    //restituisce le variabili come una lista
    public List<CommandAction.SetVar> getVarList() {
        List<CommandAction.SetVar> l = new ArrayList<>();
        Iterator<Map.Entry<String, String>> it = setVars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            l.add(new CommandAction.SetVar(entry.getKey(), entry.getValue()));
        }
        return l;
    }

    public Map<String, String> getSetVars() {
        return setVars;
    }

    public String getStepId() {
        return stepId;
    }

    public boolean isRefreshable() {
        return isRefreshable;
    }

    @Override
    public String toString() {
        return "MessageHandlerTransactionContext(flowId=" + getFlowId() + ", stepId=" + getStepId() + ", setVars="
                + getSetVars() + ", lastCommand=" + getLastCommand() + ", isRefreshable=" + isRefreshable() + ")";
    }

    public void clear() {
        this.flowId = null;
        this.stepId = null;
        // A new map is assigned instead of clearing the old one, so a map obtained from getSetVars
        // or passed to setSetVars keeps its entries after clear.
        this.setVars = new HashMap<>();
        this.lastCommand = null;
        isRefreshable = false;
    }


    public void setFlowId(final String flowId) {
        this.flowId = flowId;
    }

    public void setLastCommand(final BaseCommand lastCommand) {
        this.lastCommand = lastCommand;
    }

    public void setRefreshable(final boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
    }

    public void setSetVars(final Map<String, String> setVars) {
        this.setVars = setVars;
    }

    public void addVars(List<CommandAction.SetVar> vars) {
        for (CommandAction.SetVar var : vars) {
            // Same overwrite rule as mergeVars: when a name appears twice in the list, the later
            // entry wins.
            setVars.put(var.getVar(), var.getValue());
        }
    }

    public void setStepId(final String stepId) {
        this.stepId = stepId;
    }
}
