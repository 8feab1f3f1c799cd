/*
 * Picks the next command a terminal should run from a flow definition. getCommand validates the
 * flow, answers an init message on a non-offline flow with REINIT, and restarts the flow for the
 * other reset messages. It then returns the flow's first step or evaluates the actions of the last
 * command held in the MessageHandlerTransactionContext. An action's goTo names a step or a keyword
 * that restarts the flow or builds a synthetic REINIT, FINISH, GO_ONLINE or END_TRX command.
 * Merged variables fill %TOKEN% text from message fields, earlier variables, ExecForm results and
 * system values, and the context carries variables and step ids between calls.
 */
package com.sdk.common.processing.flow;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.messages.terminal.FlowMessage;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.messages.terminal.PingMessage;
import com.sdk.common.messages.terminal.ResetMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

import app.command.EndTransactionCommand;
import app.command.MacResponseCommand;
import app.command.OkResponseCommand;
import app.command.PingCommand;
import app.command.ReceiptPrintCommand;
import app.command2.BaseCommand;
import app.command4.BaseCommandDetails;
import app.command4.BaseFlowCommandDetails;
import app.command4.EndTrxCommandDetails;
import app.command4.FlowStepAltCommandDetails;
import app.command4.FlowStepCommandDetails;
import app.command4.PlainCommandDetails2;
import app.data.ObjectDatabaseHolder;
import app.receipt2.CommandAction;
import app.flow.ConditionEvaluator;
import app.flow.FlowTokens;
import app.log.Logger;
import app.receipt.ReceiptNoStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.gson.internal.LinkedTreeMap;

import pos.json.FlowJsonUtils;

public class FlowEngine {

    private final String logTag = FlowEngine.class.getCanonicalName();

    /**
     * Singletons taken once in the constructor. resolveSystemValue uses settings for the stop-list
     * timestamp, terminal for the serial number and receiptCounter for the receipt number.
     */
    private final ObjectDatabaseHolder settings;
    private final AbstractTerminal terminal;
    private final ReceiptNoStore receiptCounter;
    private final Logger logger;

    public FlowEngine() {
        this.settings = ObjectDatabaseHolder.getInstance();
        this.terminal = AbstractTerminal.getInstance();
        this.receiptCounter = ReceiptNoStore.getInstance();
        this.logger = Logger.getInstance();
    }

    /**
     * Only ReceiptPrintCommand steps are changed. A name already in the field map keeps its
     * existing value, so template fields win over variables of the same name.
     */
    private void applySetVars(BaseCommand nextCommand, List<CommandAction.SetVar> vars) {
        if (nextCommand instanceof ReceiptPrintCommand) {
            ReceiptPrintCommand command = (ReceiptPrintCommand) nextCommand;
            Map<String, String> fields = command.getDetails().getFields();
            for (CommandAction.SetVar var : vars) {
                if (!fields.containsKey(var.getVar()))
                    fields.put(var.getVar(), var.getValue());
            }
            command.getDetails().setFields(fields);
        }
    }

    /**
     * Current time in the device's default locale; backs the SYS_DATE, SYS_TIME and SYS_DATETIME
     * tokens.
     */
    private String formatDate(String format) {
        long time = System.currentTimeMillis();
        Date resultDate = new Date(time);
        SimpleDateFormat showFormat = new SimpleDateFormat(format, Locale.getDefault());
        return showFormat.format(resultDate);
    }

    /**
     * Without a message there is no command. If the flow names a first step, that step is always
     * chosen. Otherwise the rules of the context's last command decide.
     */
    private BaseCommand resolveCommand(FlowManager.FlowCallback callback, Context context, BaseFlowCommandDetails flow, TerminalMessage message,  MessageHandlerTransactionContext transactionContext) {
        if (message != null) {
            if (flow.getFirstStep() != null) {
                return findCommandByGoto(callback, context, flow, message, transactionContext);
            } else {
                return findCommandByRule(callback, context, flow, message, transactionContext);
            }
        }

        return null;
    }

    /**
     * Synthetic PingCommand named REINIT with empty plain details. It records the step id, flow id
     * and variables in the context. getCommand uses it with empty ids and no variables.
     */
    private BaseCommand reinitCommand(String stepId, String flowId, List<CommandAction.SetVar> setVars, MessageHandlerTransactionContext transactionContext) {
        BaseCommand command = new PingCommand();
        PlainCommandDetails2 details = new PlainCommandDetails2();
        command.setCommand("REINIT");
        command.setStepId(stepId);
        command.setDetails(details);
        transactionContext.setStepId(stepId);
        transactionContext.setFlowId(flowId);
        transactionContext.addVars(setVars);

        return command;
    }

    /**
     * Keywords that dispatchGoTo handles instead of a step lookup. A keyword added here also needs
     * a branch there, or dispatchGoTo returns null.
     */
    private boolean isTerminalGoTo(String goTo) {
        return goTo.equals("RESTART") || goTo.equals("FINISH") || goTo.equals("REINIT") ||
                goTo.equals("END_TRX")|| goTo.equals("GO_ONLINE");
    }

    /**
     * Synthetic OkResponseCommand(0) named GO_ONLINE. Unlike FINISH, it carries
     * FlowStepAltCommandDetails. It is reached by an explicit GO_ONLINE goTo or by FINISH in an
     * offline flow.
     */
    private OkResponseCommand goOnlineCommand(String stepId, String flowId, List<CommandAction.SetVar> setVars, MessageHandlerTransactionContext transactionContext) {
        OkResponseCommand command = new OkResponseCommand(0);
        FlowStepAltCommandDetails details = new FlowStepAltCommandDetails();
        command.setCommand("GO_ONLINE");
        command.setStepId(stepId);
        details.setStepId(stepId);
        details.setFlowId(flowId);
        command.setDetails(details);
        transactionContext.setStepId(stepId);
        transactionContext.setFlowId(flowId);
        transactionContext.addVars(setVars);

        return command;
    }

    /**
     * The first five tokens need an exact match. The last three only need to occur in the token,
     * which lets a receipt token carry a ++ or -- prefix. Anything else gives null, and callers
     * treat that as unresolved.
     */
    private String resolveSystemValue(Context context, String token) {
        if (token.equals("SYS_DATE")) {
            return formatDate("yyyy-MM-dd");
        } else if (token.equals("SYS_TIME")) {
            return formatDate("HH:mm:ss");
        } else if (token.equals("SYS_DATETIME")) {
            return formatDate("yyyy-MM-dd HH:mm:ss");
        } else if (token.equals("SYS_SN")) {
            return terminal.getSN();
        } else if (token.equals("SYS_UUID")) {
            return UUID.randomUUID().toString();
        } else if (token.contains("SYS_TIMESTAMP")) {
            return String.valueOf(System.currentTimeMillis());
        } else if (token.contains("SYS_RCPT_NO")) {
            // The number is read before the counter changes. So "++SYS_RCPT_NO" returns the
            // current number and then increments it, like a post-increment, while a bare token
            // only reads.
            String result = receiptCounter.getRcptNo(context);

            if (token.startsWith("++")) {
                receiptCounter.incrementRcptNo(context);
            } else if (token.startsWith("--")) {
                receiptCounter.decrementRcptNo(context);
            }

            return result;
        }
        else if (token.contains("SYS_STOPLISTS_TS")) {
            String result = settings.getService().getStopListDao().getMaxLocalLastUpdate();
            // When there is no local stop-list update yet, the token still resolves, as "0".
            if(result==null) {
                result="0";
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns the first %...% span with both signs, e.g. "Sum %AMOUNT% EUR" gives "%AMOUNT%". The
     * search from index 1 skips the opening sign, and the only caller checks
     * FlowTokens.hasPercentPair first.
     */
    private String extractPercentToken(String value) {
        String percentToken = value.substring(value.indexOf("%"));
        return percentToken.substring(0, percentToken.indexOf("%", 1) + 1);
    }

    /**
     * Produces one variable per name. Context variables load first and are overwritten by the
     * resolved list, where flow variables come before action variables. So an action value beats a
     * flow value, which beats the context value: context AMOUNT=10 and flow AMOUNT=20 with no
     * action entry give AMOUNT=20. The HashMap makes the result order independent of input order.
     */
    private List<CommandAction.SetVar> mergeSetVars(List<CommandAction.SetVar> setVars, List<CommandAction.SetVar> oldSetVars,
                                                    List<CommandAction.SetVar> detailsSetVars, TerminalMessage message, Context context) {
        Map<String, String> locals = new HashMap<>();
        List<CommandAction.SetVar> result = new ArrayList<>();

        List<CommandAction.SetVar> preparedSetVars = resolveSetVars(setVars, oldSetVars, detailsSetVars, message, context);

        if (oldSetVars != null) {
            for (int i = 0; i < oldSetVars.size(); i++) {
                locals.put(oldSetVars.get(i).getVar(), oldSetVars.get(i).getValue());
            }
        }
        for (int i = 0; i < preparedSetVars.size(); i++) {
            locals.put(preparedSetVars.get(i).getVar(), preparedSetVars.get(i).getValue());
        }
        for (Map.Entry<String, String> entry: locals.entrySet()) {
            result.add(new CommandAction.SetVar(entry.getKey(), entry.getValue()));
        }

        return result;
    }

    /**
     * Substitutes tokens anywhere in a details object: it converts the object to a generic Gson
     * map, replaces string values, and parses the JSON back into details.getClass(). Null details
     * give null.
     */
    private BaseCommandDetails resolveDetailsVariables(BaseCommandDetails details, List<CommandAction.SetVar> vars, Context context) {
        if (details != null) {
            LinkedTreeMap<String, Object> hashMap = FlowJsonUtils
                    .fromJsonType(FlowJsonUtils.toJsonType(details, details.getClass()),
                            new TypeToken<LinkedTreeMap<String, Object>>() {}.getType());
            replaceMapVariables(hashMap, vars, context);
            String preparedJson = FlowJsonUtils.toJson(hashMap);
            return FlowJsonUtils.fromJson(preparedJson, details.getClass());
        }

        return null;
    }

    /**
     * Edits the map in place. String values are substituted, and nested maps and maps inside lists
     * are visited recursively. Strings held directly in a list, numbers and booleans are left as
     * they are. Entry.setValue is not a structural change, so replacing while iterating is
     * allowed.
     */
    private void replaceMapVariables(LinkedTreeMap<String, Object> map, List<CommandAction.SetVar> vars, Context context) {
        for (Map.Entry<String, Object> item: map.entrySet()) {
            if (item.getValue() instanceof String) {
                item.setValue(replaceInValue(item.getValue().toString(), vars, context));
            } else if (item.getValue() instanceof ArrayList){
                ArrayList arrayList = (ArrayList) item.getValue();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i) instanceof LinkedTreeMap) {
                        replaceMapVariables((LinkedTreeMap<String, Object>) arrayList.get(i), vars, context);
                    }
                }
            }
            if (item.getValue() instanceof LinkedTreeMap) {
                replaceMapVariables((LinkedTreeMap<String, Object>) item.getValue(), vars, context);
            }
        }
    }

    /**
     * The first variable with this exact name ends the search. If its value still holds a %...%
     * pair, null is returned and the token stays in the text. Only names with no variable fall
     * back to system values, so a variable named SYS_DATE hides the date.
     */
    private String resolveVariable(String token, List<CommandAction.SetVar> vars, Context context) {
        String result = null;
        boolean resolved = false;

        for (CommandAction.SetVar var : vars) {
            if (var.getVar().equals(token)) {
                String value = var.getValue();
                if (!FlowTokens.hasPercentPair(value)) {
                    result = value;
                }
                resolved = true;

                break;
            }
        }

        if (!resolved) {
            result = resolveSystemValue(context, token);
        }

        return result;
    }

    /**
     * Leaves the SetVar objects of setVars unchanged; a resolved value goes into a new SetVar in
     * the returned list. For a percent token, message fields are searched first (falling back to
     * system values), then old variables, then flow variables. A #...# pair replaces any percent
     * result with an ExecForm result. When nothing resolves, the raw text is kept.
     */
    private List<CommandAction.SetVar> resolveSetVars(List<CommandAction.SetVar> setVars, List<CommandAction.SetVar> oldSetVars,
                                                    List<CommandAction.SetVar> detailsSetVars, TerminalMessage message, Context context) {
        List<CommandAction.SetVar> result = new ArrayList<>();
        // The message is converted to a generic map once per call. It is never null here, because
        // resolveCommand returns early without a message.
        LinkedTreeMap<String, Object> hashMap = FlowJsonUtils
                .fromJsonType(FlowJsonUtils.toJsonType(message, message.getClass()),
                        new TypeToken<LinkedTreeMap<String, Object>>(){}.getType());

        if (detailsSetVars != null) {
            // Flow variables go in unresolved and ahead of the action variables, which is what
            // lets action values win in mergeSetVars.
            result.addAll(detailsSetVars);
        }

        if (setVars != null) {
            for (CommandAction.SetVar var : setVars) {
                String value = var.getValue();
                if (FlowTokens.hasPercentPair(value) || FlowTokens.hasHashPair(value)) {
                    String resolvedValue = null;

                    if (FlowTokens.hasPercentPair(value)) {
                        resolvedValue = resolveFromMap(context, FlowTokens.extractToken(value), hashMap);

                        if (resolvedValue == null) {
                            resolvedValue = findOldValue(FlowTokens.extractToken(value), oldSetVars);
                        }

                        if (resolvedValue == null) {
                            resolvedValue = findOldValue(FlowTokens.extractToken(value), detailsSetVars);
                        }
                    }

                    if (FlowTokens.hasHashPair(value)) {
                        resolvedValue = findMessageValue(FlowTokens.extractToken(value), message);
                    }

                    if (resolvedValue != null) {
                        var = new CommandAction.SetVar(var.getVar(), resolvedValue);
                    }
                }

                result.add(var);
            }
        }

        return result;
    }

    /**
     * Replaces the first %TOKEN% span, with every copy of it, on each pass until no pair remains
     * or a token fails to resolve. Stopping at the first failure also leaves later tokens. With
     * X=1 and Y unknown, "A %X% B %Y%" becomes "A 1 B %Y%", but "%Y% %X%" stays unchanged.
     */
    private String replaceInValue(String value, List<CommandAction.SetVar> vars, Context context) {
        boolean processed = false;

        while (!processed) {
            if (FlowTokens.hasPercentPair(value)) {
                String percentToken = extractPercentToken(value);
                String token = FlowTokens.extractToken(percentToken);
                String newValue = resolveVariable(token, vars, context);
                if(newValue!=null) {
                    value = value.replace(percentToken, newValue);
                } else {
                    processed = true;
                }
            } else {
                processed = true;
            }
        }

        return value;
    }

    /**
     * Depth-first search of the message map for a key equal to the token whose value is a String.
     * Lists are searched through their map elements, and the first hit ends the search. Keys
     * holding numbers or booleans never match.
     */
    private String resolveFromMap(Context context, String token, LinkedTreeMap<String, Object> hashMap) {
        String result = null;

        for (Map.Entry<String, Object> item: hashMap.entrySet()) {
            boolean found = false;
            if (item.getValue() instanceof String) {
                if (item.getKey().equals(token)) {
                    result = item.getValue().toString();
                    found = true;
                }
            } else if (item.getValue() instanceof ArrayList){
                ArrayList arrayList = (ArrayList) item.getValue();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i) instanceof LinkedTreeMap) {
                        result = resolveFromMap(context, token, (LinkedTreeMap<String, Object>) arrayList.get(i));
                        if (result != null) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            if (item.getValue() instanceof LinkedTreeMap) {
                result = resolveFromMap(context, token, (LinkedTreeMap<String, Object>) item.getValue());
                if (result != null) {
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        if (result == null) {
            result = resolveSystemValue(context, token);
        }

        return result;
    }

    /**
     * The first variable with the exact name wins. A null list gives null, so resolveSetVars falls
     * through to the next source.
     */
    private String findOldValue(String token, List<CommandAction.SetVar> vars) {
        if (vars != null) {
            for (int i = 0; i < vars.size(); i++) {
                if (vars.get(i).getVar().equals(token)) {
                    return vars.get(i).getValue();
                }
            }
        }

        return null;
    }

    /**
     * Only an ExecFormMessage carries results. Its first result whose id equals the token gives
     * the value; any other message type, or no matching id, gives null.
     */
    private String findMessageValue(String token, TerminalMessage message) {
        if (message instanceof ExecFormMessage) {
            List<ExecFormMessage.ExecFormResult> results = ((ExecFormMessage) message).getResults();
            if (results != null) {
                for (ExecFormMessage.ExecFormResult result : results) {
                    if (token.equals(result.getResultId())) {
                        return result.getResultValue();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the step whose id equals goTo, or null if none does. The variables are added to the
     * context first. Next, the step's details are replaced by a resolved copy, and only then are
     * the variables copied into receipt fields, so those field values are not substituted again.
     * The step object from flow.getSteps() is changed and returned.
     */
    private BaseCommand findCommandByName(String goTo, BaseFlowCommandDetails flow, List<CommandAction.SetVar> vars,
                                          Context context, MessageHandlerTransactionContext transactionContext) {
        BaseCommand result = null;

        for (BaseCommand nextCommand: flow.getSteps()) {
            if (nextCommand.getStepId().equals(goTo)) {
                transactionContext.addVars(vars);
                nextCommand.setDetails(resolveDetailsVariables(nextCommand.getDetails(), vars, context));
                result = nextCommand;
                applySetVars(nextCommand, vars);
                break;
            }
        }

        return result;
    }

    /**
     * Handles the keywords from isTerminalGoTo; stepId is the last command's id and goes into the
     * synthetic command. END_TRX neither records ids nor adds variables to the context.
     */
    private BaseCommand dispatchGoTo(String goTo, FlowManager.FlowCallback callback, BaseFlowCommandDetails flow,
                                     TerminalMessage message, List<CommandAction.SetVar> varList, Context context,
                                     String stepId, MessageHandlerTransactionContext transactionContext) {
        if (goTo.equals("RESTART")) {
            // RESTART clears the context and resolves again with the same message. So the first
            // step is returned if the flow names one; otherwise the first listed step's actions
            // are evaluated against this message.
            resetFlow(flow, transactionContext);
            return resolveCommand(callback, context, flow, message, transactionContext);
        } else if (goTo.equals("FINISH")) {
            // An offline flow ends with GO_ONLINE instead of FINISH.
            if (flow.getOffline()) {
                return goOnlineCommand(stepId, flow.getFlowId(), varList, transactionContext);
            } else {
                return finishCommand(stepId, flow.getFlowId(), varList, transactionContext);
            }
        } else if (goTo.equals("REINIT")) {
            return reinitCommand(stepId, flow.getFlowId(), varList, transactionContext);
        } else if (goTo.equals("END_TRX")) {
            return endTrxCommand(varList);
        } else if (goTo.equals("GO_ONLINE")) {
            return goOnlineCommand(stepId, flow.getFlowId(), varList, transactionContext);
        }

        return null;
    }

    /**
     * Whenever the flow names a first step, every message leads back to it, with variables merged
     * from context and flow only. callback.onComplete runs only when that step exists; otherwise
     * null is returned without a callback.
     */
    private BaseCommand findCommandByGoto(FlowManager.FlowCallback callback, Context context, BaseFlowCommandDetails flow, TerminalMessage message, MessageHandlerTransactionContext transactionContext) {
        BaseCommand result = null;

        for (BaseCommand nextCommand: flow.getSteps()) {
            if (nextCommand.getStepId().equals(flow.getFirstStep())) {
                List<CommandAction.SetVar> varList = mergeSetVars(null, transactionContext.getVarList(), flow.getSetVars(), message, context);
                result = findCommandByName(flow.getFirstStep(), flow, varList, context, transactionContext);
                callback.onComplete();
                break;
            }
        }

        return result;
    }

    /**
     * Actions of the context's last command are tried in their listed order, and the first whose
     * condition holds decides. Conditions see the context variables before this action's setVars
     * are merged. If no condition holds, the result is null.
     */
    private BaseCommand findCommandByRule(FlowManager.FlowCallback callback, Context context, BaseFlowCommandDetails flow, TerminalMessage message, MessageHandlerTransactionContext transactionContext) {
        BaseCommand result = null;
        BaseCommand<?> lastCommand = transactionContext.getLastCommand();

        for (CommandAction action: lastCommand.getActions()) {
            boolean complete = ConditionEvaluator.evaluateCondition(action.getCondition(), message, transactionContext.getVarList());
            if (complete) {
                List<CommandAction.SetVar> varList = mergeSetVars(action.getSetVars(), transactionContext.getVarList(), flow.getSetVars(), message, context);
                if (isTerminalGoTo(action.getGoTo())) {
                    result = dispatchGoTo(action.getGoTo(), callback, flow, message, varList, context, lastCommand.getStepId(), transactionContext);
                } else {
                    result = findCommandByName(action.getGoTo(), flow, varList, context, transactionContext);
                }
                break;
            }
        }

        return result;
    }

    /**
     * Clears the context and makes the first listed step the last command, so rule evaluation
     * restarts from its actions. This needs a non-empty step list, which getCommand checks.
     */
    private void resetFlow(BaseFlowCommandDetails flow, MessageHandlerTransactionContext transactionContext) {
        transactionContext.clear();
        transactionContext.setLastCommand(flow.getSteps().get(0));
    }

    /**
     * These four message types restart the flow before the next command is resolved.
     */
    private boolean isResetMessage(TerminalMessage message) {
        return message instanceof InitMessage || message instanceof FlowMessage ||
                message instanceof PingMessage || message instanceof ResetMessage2;
    }

    /**
     * Synthetic MacResponseCommand(0) named FINISH with FlowStepCommandDetails. Like
     * goOnlineCommand, it records the step id, flow id and variables in the context.
     */
    private MacResponseCommand finishCommand(String stepId, String flowId, List<CommandAction.SetVar> vars, MessageHandlerTransactionContext transactionContext) {
        MacResponseCommand command = new MacResponseCommand(0);
        FlowStepCommandDetails details = new FlowStepCommandDetails();
        command.setCommand("FINISH");
        command.setStepId(stepId);
        details.setStepId(stepId);
        details.setFlowId(flowId);
        command.setDetails(details);
        transactionContext.setStepId(stepId);
        transactionContext.setFlowId(flowId);
        transactionContext.addVars(vars);

        return command;
    }

    /**
     * Fills the END_TRX details from the ERROR_CODE and ERROR_MESSAGE variables; a missing one
     * leaves that detail unset. The list from mergeSetVars holds each name once, so each matches
     * at most once.
     */
    private EndTransactionCommand endTrxCommand(List<CommandAction.SetVar> vars) {
        EndTransactionCommand command = new EndTransactionCommand();
        EndTrxCommandDetails details = new EndTrxCommandDetails();
        command.setCommand("END_TRX");

        String errCode = null;
        String errMessage = null;

        for (CommandAction.SetVar var: vars) {
            if (var.getVar().equals("ERROR_CODE")) {
                errCode = var.getValue();
            } if (var.getVar().equals("ERROR_MESSAGE")) {
                errMessage = var.getValue();
            }
        }
        if (errCode != null) {
            details.setErrCode(errCode);
        } if (errMessage != null) {
            details.setErrMessage(errMessage);
        }

        command.setDetails(details);

        return command;
    }

    /**
     * Returns null for a missing or empty flow. An InitMessage on a flow that is not offline goes
     * straight to REINIT, before any reset. Other reset messages, and an InitMessage on an offline
     * flow, clear the context first; resolveCommand then picks the command.
     */
    public BaseCommand getCommand(FlowManager.FlowCallback callback, BaseFlowCommandDetails flow, Context context, MessageHandlerTransactionContext transactionContext, TerminalMessage message)  {
        if (flow == null || flow.getSteps() == null || flow.getSteps().isEmpty()) {
            logger.debug(logTag, "getCommand flow is null or empty");
            return null;
        }
        if (message instanceof InitMessage && !flow.getOffline()) {
            logger.debug(logTag, "On InitMessage and offline=false do ReinitCommand");
            return reinitCommand("", "", new ArrayList<>(), transactionContext);
        }

        logger.verbose(logTag, "getCommand flow = " + flow.toString());
        logger.debug(logTag, "getCommand transactionContext = " + transactionContext.toString());
        logger.debug(logTag, "getCommand message = " + message.toString());
        if (isResetMessage(message)) {
            resetFlow(flow, transactionContext);
        }
        return resolveCommand(callback, context, flow, message, transactionContext);
    }

}
