package adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a whole-number Double as an integer. A message that goes through a TreeMap<String, Object>
 * round trip (TerminalMessage.messageToJson) gets its numbers back as Doubles; this keeps 5 as 5
 * instead of 5.0, so the sorted JSON (and the MAC over it) matches the original.
 */
public class IntegerAdapter implements JsonSerializer<Double> {

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == Math.rint(src) && !Double.isInfinite(src)) {
            return new JsonPrimitive(src.longValue());
        }
        return new JsonPrimitive(src);
    }
}
