package app.flow;

import static org.junit.Assert.assertFalse;

import app.receipt2.CommandAction;
import app.receipt2.CommandAction.Condition.Operand;
import app.receipt2.CommandAction.Condition.Operand.OperandType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Flow conditions evaluated against the flow's variables. */
public class ConditionEvaluatorTest {

    @Test
    public void aGreaterThanOnAVariableHoldingADecimalIsFalse() {
        Operand var = new Operand();
        var.setType(OperandType.VAR);
        var.setVar("amount");
        Operand value = new Operand();
        value.setType(OperandType.VALUE);
        value.setValue("9");
        CommandAction.Condition condition = new CommandAction.Condition();
        condition.setType(OperandType.GT);
        condition.setOperands(Arrays.asList(var, value));

        assertFalse(ConditionEvaluator.evaluateCondition(condition, null,
                Collections.singletonList(new CommandAction.SetVar("amount", "12.5"))));
    }
}
