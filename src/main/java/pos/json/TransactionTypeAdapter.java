/*
 * Gson adapter that writes an operand type as its enum name and reads a string back through
 * OperandType.fromValue; JSON null maps to Java null in both directions, and
 * FlowJsonUtils.createMapper registers it for that type.
 */
package pos.json;

import java.io.IOException;

import app.receipt2.CommandAction;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Reads and writes operand types as their enum name.
 */
public class TransactionTypeAdapter extends TypeAdapter<CommandAction.Condition.Operand.OperandType> {
    public TransactionTypeAdapter() {
        super();
    }

    public CommandAction.Condition.Operand.OperandType readEnum(com.google.gson.stream.JsonReader in) throws IOException {
        // nextNull consumes the null token so the reader stays positioned on the next value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return CommandAction.Condition.Operand.OperandType.fromValue(in.nextString());
    }

    @Override
    public void write(JsonWriter out, CommandAction.Condition.Operand.OperandType value) throws IOException {
        writeEnum(out, value);
    }

    public void writeEnum(JsonWriter out, CommandAction.Condition.Operand.OperandType value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.name());
        }
    }

    @Override
    public CommandAction.Condition.Operand.OperandType read(com.google.gson.stream.JsonReader in) throws IOException {
        return readEnum(in);
    }

    /**
     * The int argument is ignored; this builds the same adapter as the no-arg constructor.
     */
    public TransactionTypeAdapter(int unused) {
        super();
    }
}
