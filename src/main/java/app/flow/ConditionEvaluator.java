package app.flow;

import app.receipt2.CommandAction;
import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static evaluator for flow conditions. A Boolean null means the operand types did not apply;
 * false means they applied and the check failed.
 */
public class ConditionEvaluator {
    /**
     * Finds a control message by its resultId in the given terminal message.
     *
     * @param controlId   The resultId to search for.
     * @param userMessage The terminal message containing execForm results.
     * @return The {@link ExecFormMessage.ExecFormResult} if found, or null if not found.
     */
    public static ExecFormMessage.ExecFormResult findControlMessage(String controlId, TerminalMessage userMessage) {
        // Anything other than an ExecFormMessage, or null results, gives null. With duplicate
        // result ids the first match wins. controlId must be non-null whenever there are results.
        if (userMessage instanceof ExecFormMessage) {
            ExecFormMessage execFormMessage = (ExecFormMessage) userMessage;
            List<ExecFormMessage.ExecFormResult> results = execFormMessage.getResults();
            if (results != null) {
                for (ExecFormMessage.ExecFormResult result : results) {
                    if (controlId.equals(result.getResultId())) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Evaluates an error code comparison if the operator involves ERR_CODE operand type.
     *
     * @param operator    The operator containing operands.
     * @param userMessage The terminal message containing result values.
     * @return The boolean evaluation result or null if no matching case.
     */
    public static Boolean evaluateErrCode(Operator operator, TerminalMessage userMessage) {
        // Null only when neither side is ERR_CODE. ERR_CODE paired with anything but VALUE, e.g.
        // ERR_CODE vs VAR, gives false.
        if (operator.getFirstType() != CommandAction.Condition.Operand.OperandType.ERR_CODE &&
                operator.getSecondType() != CommandAction.Condition.Operand.OperandType.ERR_CODE) {
            return null;
        }

        if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.ERR_CODE &&
                operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VALUE) {
            return compareValues(operator.getOperation(), userMessage.getErrorCode(), operator.getValue());
        } else if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.ERR_CODE &&
                operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VALUE) {
            return compareValues(operator.getOperation(), operator.getValue(), userMessage.getErrorCode());
        }

        return false;
    }

    /**
     * Evaluates a logical operator by checking error code, control, and variable conditions.
     *
     * @param operator      The operator containing operands.
     * @param userMessage   The terminal message containing result values.
     * @param userVariables A list of user variables.
     * @return The boolean evaluation result or null if no matching case.
     */
    public static Boolean evaluateOperator(Operator operator, TerminalMessage userMessage, List<CommandAction.SetVar> userVariables) {
        // Order decides the outcome. ERR_CODE is tried first, so ERR_CODE vs CONTROL returns false
        // here and never reaches the control check.
        Boolean result;

        result = evaluateErrCode(operator, userMessage);
        if (result != null) {
            return result;
        }

        result = evaluateControlOperator(operator, userMessage, userVariables);
        if (result != null) {
            return result;
        }

        result = evaluateVarOperator(operator, userMessage, userVariables);
        return result;
    }

    /**
     * Retrieves a variable by its name, or returns an empty SetVar if not found.
     *
     * @param var           The variable name to retrieve.
     * @param userVariables A list of known variables to search in.
     * @return A SetVar object or an empty one if not found.
     */
    public static CommandAction.SetVar findSetVar(String var, List<CommandAction.SetVar> userVariables) {
        // Returns a blank SetVar instead of null, so callers can read getValue without a null
        // check. With duplicate names the first wins.
        if (var == null || userVariables == null) {
            return new CommandAction.SetVar("", "");
        }

        for (int i = 0; i < userVariables.size(); i++) {
            if (userVariables.get(i).getVar().equals(var)) {
                return userVariables.get(i);
            }
        }

        return new CommandAction.SetVar("", "");
    }

    /**
     * Combines multiple boolean results with a logical "AND" or "OR" based on the given condition type.
     *
     * @param results A list of boolean evaluation results.
     * @param type    The operand type (AND, OR) defining how to combine results.
     * @return The combined boolean result.
     */
    public static boolean combineResults(List<Boolean> results, CommandAction.Condition.Operand.OperandType type) {
        // An empty list gives false even for AND. Any type other than AND or OR also gives false.
        if (results == null || results.isEmpty()) {
            return false;
        }

        if (type == CommandAction.Condition.Operand.OperandType.AND) {
            for (int j = 0; j < results.size(); j++) {
                if (!results.get(j)) {
                    return false;
                }
            }

            return true;
        }

        if (type == CommandAction.Condition.Operand.OperandType.OR) {
            for (int j = 0; j < results.size(); j++) {
                if (results.get(j)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares two string values using a specified comparison operator (EQUAL, NOT_EQUAL, etc.).
     *
     * @param operandType The type of comparison operation (e.g., EQUAL, NOT_EQUAL).
     * @param val1        The first value to compare.
     * @param val2        The second value to compare.
     * @return true if the comparison is satisfied, otherwise false.
     */
    public static boolean compareValues(CommandAction.Condition.Operand.OperandType operandType, String val1, String val2) {
        // A null on either side gives false for every operation, NOT_EQUAL included.
        if (val1 == null || val2 == null) {
            return false;
        }

        switch (operandType) {
            case EQUAL:
                return val1.equals(val2);
            case NOT_EQUAL:
                return !val1.equals(val2);
            case GT:
                // Empty values, values holding percent or hash token pairs and values that are not
                // plain integers give false: "10" GT "9" is true numerically, "12.5" GT "9" false.
                if (val1.isEmpty() || val2.isEmpty() || FlowTokens.hasPercentPair(val1) || FlowTokens.hasPercentPair(val2) ||
                        FlowTokens.hasHashPair(val1) || FlowTokens.hasHashPair(val2)) {
                    return false;
                }

                try {
                    return (Long.parseLong(val1) > Long.parseLong(val2));
                } catch (NumberFormatException e) {
                    return false;
                }
            case GE:
                if (val1.isEmpty() || val2.isEmpty() || FlowTokens.hasPercentPair(val1) || FlowTokens.hasPercentPair(val2) ||
                        FlowTokens.hasHashPair(val1) || FlowTokens.hasHashPair(val2)) {
                    return false;
                }

                try {
                    return (Long.parseLong(val1) >= Long.parseLong(val2));
                } catch (NumberFormatException e) {
                    return false;
                }
            case LT:
                if (val1.isEmpty() || val2.isEmpty() || FlowTokens.hasPercentPair(val1) || FlowTokens.hasPercentPair(val2) ||
                        FlowTokens.hasHashPair(val1) || FlowTokens.hasHashPair(val2)) {
                    return false;
                }

                try {
                    return (Long.parseLong(val1) < Long.parseLong(val2));
                } catch (NumberFormatException e) {
                    return false;
                }
            case LE:
                if (val1.isEmpty() || val2.isEmpty() || FlowTokens.hasPercentPair(val1) || FlowTokens.hasPercentPair(val2) ||
                        FlowTokens.hasHashPair(val1) || FlowTokens.hasHashPair(val2)) {
                    return false;
                }

                try {
                    return (Long.parseLong(val1) <= Long.parseLong(val2));
                } catch (NumberFormatException e) {
                    return false;
                }
            case REGEX:
                // First parameter is text, second is regex
                Pattern pattern = Pattern.compile(val2);
                Matcher matcher = pattern.matcher(val1);

                return matcher.find();
            default:
                break;
        }
        return false;
    }

    /**
     * Evaluates an operand (AND/OR expression) from a user message by recursively combining results.
     *
     * @param operand       The operand containing nested expressions and an operand type.
     * @param userMessage   The terminal message to evaluate.
     * @param userVariables A list of known variables.
     * @return The boolean evaluation result of the operand.
     */
    public static boolean evaluateOperand(CommandAction.Condition.Operand operand, TerminalMessage userMessage,
                                          List<CommandAction.SetVar> userVariables) {
        // If any child is a leaf, all children are evaluated as one operator with this operand's
        // type. That result is returned at once, with null mapped to false.
        List<CommandAction.Condition.Operand> operands = operand.getOperands();
        List<Boolean> subResults = new ArrayList<>();

        for (CommandAction.Condition.Operand subOperand : operands) {
            List<CommandAction.Condition.Operand> subOperandList = subOperand.getOperands();

            if (subOperandList == null || subOperandList.isEmpty()) {
                var result = evaluateOperator(new Operator(operand.getType(), operands), userMessage, userVariables);

                if (result != null) {
                    return result;
                } else {
                    return false;
                }
            }

            // Only the first grandchild decides whether a child is a nested group or a plain
            // operator.
            if (subOperandList.get(0).getOperands() != null) {
                var subResult = evaluateOperand(subOperand, userMessage, userVariables);

                subResults.add(subResult);
            } else {
                Operator operator = new Operator(subOperand.getType(), subOperandList);

                Boolean result = evaluateOperator(operator, userMessage, userVariables);

                // Null results are dropped, not counted as false, so AND over [true, null] gives
                // true.
                if (result != null) {
                    subResults.add(result);
                }
            }
        }

        // When every child gave null, the result is false.
        if (!subResults.isEmpty()) {
            return combineResults(subResults, operand.getType());
        }

        return false;
    }

    /**
     * Evaluates the entire condition by checking nested operators and combining results.
     *
     * @param cond          The condition to evaluate.
     * @param userMessage   The terminal message to evaluate.
     * @param userVariables A list of known variables.
     * @return The boolean evaluation result of the condition.
     */
    public static boolean evaluateCondition(CommandAction.Condition cond, TerminalMessage userMessage, List<CommandAction.SetVar> userVariables) {
        // A missing condition counts as satisfied. An empty result set, by contrast, gives false.
        if (cond == null) {
            return true;
        }

        List<CommandAction.Condition.Operand> operands = cond.getOperands();
        List<Boolean> subResults = new ArrayList<>();

        for (CommandAction.Condition.Operand operand : operands) {
            List<CommandAction.Condition.Operand> subOperands = operand.getOperands();

            // Here a null or empty operand list marks a leaf; then the condition's own type and all
            // operands form a single operator.
            if (subOperands == null || subOperands.isEmpty()) {
                var result = evaluateOperator(new Operator(cond.getType(), operands), userMessage, userVariables);
                if (result != null) {
                    return result;
                } else {
                    return false;
                }
            }

            if (subOperands.get(0).getOperands() != null) {
                var result = evaluateOperand(operand, userMessage, userVariables);

                subResults.add(result);
            } else {
                var result = evaluateOperator(new Operator(operand.getType(), subOperands), userMessage, userVariables);

                if (result != null) {
                    subResults.add(result);
                }
            }
        }

        if (!subResults.isEmpty()) {
            return combineResults(subResults, cond.getType());
        }

        return false;
    }

    /**
     * Attempts to evaluate a control operator comparison between a user message result and an operand.
     *
     * @param operator      The operator to evaluate.
     * @param userMessage   The user message, presumably containing CONTROL results.
     * @param userVariables A list of known variables.
     * @return The boolean evaluation result or null if no matching case.
     */
    public static Boolean evaluateControlOperator(Operator operator, TerminalMessage userMessage, List<CommandAction.SetVar> userVariables) {
        // Both sides use the single getControlId. A control that is not found gives null, so
        // evaluateOperator moves on to the VAR check.
        if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.CONTROL ||
                operator.getSecondType() == CommandAction.Condition.Operand.OperandType.CONTROL) {
            var control = findControlMessage(operator.getControlId(), userMessage);

            if (control == null) {
                return null;
            }

            if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.CONTROL) {
                if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VALUE) {
                    return compareValues(operator.getOperation(), control.getResultValue(), operator.getValue());
                } else if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VAR) {
                    var var = findSetVar(operator.getSecondVar(), userVariables);

                    return compareValues(operator.getOperation(), control.getResultValue(), var.getValue());
                }
            }

            if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.CONTROL) {
                if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VALUE) {
                    return compareValues(operator.getOperation(), operator.getValue(), control.getResultValue());
                } else if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VAR) {
                    var var = findSetVar(operator.getFirstVar(), userVariables);

                    return compareValues(operator.getOperation(), var.getValue(), control.getResultValue());
                }
            }
            // CONTROL paired with an unsupported type, e.g. ERR_CODE, gives false.
            return false;
        }

        return null;
    }

    /**
     * Attempts to evaluate a variable operator comparison, referencing stored user variables or control results if needed.
     *
     * @param operator      The operator to evaluate.
     * @param userMessage   The user message, possibly containing CONTROL results.
     * @param userVariables A list of known variables.
     * @return The boolean evaluation result or null if no matching case.
     */
    public static Boolean evaluateVarOperator(Operator operator, TerminalMessage userMessage, List<CommandAction.SetVar> userVariables) {
        // VAR vs CONTROL reaches this point only when evaluateControlOperator found no control, so
        // those branches return false.
        if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VAR ||
                operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VAR) {
            if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VAR) {
                var var1 = findSetVar(operator.getFirstVar(), userVariables);

                if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VALUE) {
                    return compareValues(operator.getOperation(), var1.getValue(), operator.getValue());
                }

                if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.CONTROL) {
                    var control = findControlMessage(operator.getControlId(), userMessage);
                    if (control == null) {
                        return false;
                    }

                    return compareValues(operator.getOperation(), var1.getValue(), control.getResultValue());
                }

                if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VAR) {
                    var var2 = findSetVar(operator.getSecondVar(), userVariables);

                    return compareValues(operator.getOperation(), var1.getValue(), var2.getValue());
                }
            }

            // Reached when the first side is not VAR, or is VAR paired with an unhandled second
            // type.
            if (operator.getSecondType() == CommandAction.Condition.Operand.OperandType.VAR) {
                var var2 = findSetVar(operator.getSecondVar(), userVariables);

                if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VALUE) {
                    return compareValues(operator.getOperation(), operator.getValue(), var2.getValue());
                }

                if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.CONTROL) {
                    var control = findControlMessage(operator.getControlId(), userMessage);
                    if (control == null) {
                        return false;
                    }

                    return compareValues(operator.getOperation(), control.getResultValue(), var2.getValue());
                }

                if (operator.getFirstType() == CommandAction.Condition.Operand.OperandType.VAR) {
                    var var1 = findSetVar(operator.getFirstVar(), userVariables);

                    return compareValues(operator.getOperation(), var1.getValue(), var2.getValue());
                }
            }

            // VAR paired with an unsupported type gives false; only non-VAR pairs give null.
            return false;
        }
        return null;
    }
}
