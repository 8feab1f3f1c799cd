package pos.json;

import java.io.IOException;

import app.receipt2.CommandAction;
import jg.x_2;
import pg.d_2;

/**
 * Reads and writes operand types as their enum name.
 */
public class TransactionTypeAdapter extends x_2<CommandAction.Condition.Operand.OperandType> {
    public TransactionTypeAdapter() {
        super(0);
    }

    public CommandAction.Condition.Operand.OperandType readEnum(pg.a_2 in) throws IOException {
        // The write side emits name(), so fromValue must keep accepting those names or written
        // data will not read back.
        return CommandAction.Condition.Operand.OperandType.fromValue(in.z2());
    }

    @Override
    public void k(d_2 out, CommandAction.Condition.Operand.OperandType value) throws IOException {
        writeEnum(out, value);
    }

    public void writeEnum(d_2 out, CommandAction.Condition.Operand.OperandType value) throws IOException {
        if (value == null) {
            // Null is handled here so name() is never called on null.
            out.X();
        } else {
            out.F0(value.name());
        }
    }

    @Override
    public CommandAction.Condition.Operand.OperandType m(pg.a_2 in) throws IOException {
        return readEnum(in);
    }

    /**
     * The argument is ignored; both constructors pass 0 to super.
     */
    public TransactionTypeAdapter(int unused) {
        super(0);
    }
}
