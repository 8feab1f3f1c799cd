package pos.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.receipt2.CommandAction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** Operand types read back as the writer puts them, a null among them. */
public class TransactionTypeAdapterTest {

    @Test
    public void aNullOperandTypeReadsBackAsNull() {
        Gson gson = new GsonBuilder().registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class,
                new TransactionTypeAdapter()).create();
        CommandAction.Condition.Operand.OperandType[] types = gson.fromJson("[\"GT\",null]",
                CommandAction.Condition.Operand.OperandType[].class);
        assertEquals(CommandAction.Condition.Operand.OperandType.GT, types[0]);
        assertNull(types[1]);
    }
}
