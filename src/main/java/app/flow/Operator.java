package app.flow;

import java.util.List;

import app.receipt2.CommandAction;

/**
 * One comparison of a flow condition: an operation (EQUAL, GT ...) between a first and a second
 * operand. The value, control id and variable names are read from whichever operand carries
 * them.
 */
public class Operator {

    private final CommandAction.Condition.Operand.OperandType operation;
    private final CommandAction.Condition.Operand first;
    private final CommandAction.Condition.Operand second;

    /**
     * Takes the first two operands of the list; a missing one counts as having no type.
     */
    public Operator(CommandAction.Condition.Operand.OperandType operation, List<CommandAction.Condition.Operand> operands) {
        this.operation = operation;
        this.first = operands != null && operands.size() > 0 ? operands.get(0) : null;
        this.second = operands != null && operands.size() > 1 ? operands.get(1) : null;
    }

    public CommandAction.Condition.Operand.OperandType getOperation() {
        return operation;
    }

    public CommandAction.Condition.Operand.OperandType getFirstType() {
        return first == null ? null : first.getType();
    }

    public CommandAction.Condition.Operand.OperandType getSecondType() {
        return second == null ? null : second.getType();
    }

    public String getFirstVar() {
        return first == null ? null : first.getVar();
    }

    public String getSecondVar() {
        return second == null ? null : second.getVar();
    }

    /**
     * The value of the VALUE operand (the second one when both are values).
     */
    public String getValue() {
        return pick(CommandAction.Condition.Operand.OperandType.VALUE) == null ? null : pick(CommandAction.Condition.Operand.OperandType.VALUE).getValue();
    }

    /**
     * The control id of the CONTROL operand.
     */
    public String getControlId() {
        return pick(CommandAction.Condition.Operand.OperandType.CONTROL) == null ? null : pick(CommandAction.Condition.Operand.OperandType.CONTROL).getControlId();
    }

    private CommandAction.Condition.Operand pick(CommandAction.Condition.Operand.OperandType type) {
        if (second != null && second.getType() == type) {
            return second;
        }
        if (first != null && first.getType() == type) {
            return first;
        }
        return null;
    }
}
