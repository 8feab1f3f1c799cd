/*
 * Writes MapResponse.ParamData as a flat JSON object of its string params, in place of Gson's
 * reflective output, for the builder set up in ResponseJsonMapper.
 */
package app.cashbox.protocol;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import payment.response.MapResponse;

public class StringMapSerializer implements JsonSerializer<MapResponse.ParamData> {
    @Override
    public JsonElement serialize(MapResponse.ParamData paramData, Type type, JsonSerializationContext JsonSerializationContext) {
        return toJsonObject(paramData, type, JsonSerializationContext);
    }

    public JsonElement toJsonObject(MapResponse.ParamData paramData, Type type, JsonSerializationContext JsonSerializationContext) {
        // Null data gives null. Each map entry becomes a string property in the map's iteration
        // order. Example: {a=1} becomes {"a":"1"}.
        if (paramData == null) return null;

        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, String> entry : paramData.getParams().entrySet()) {
            jsonObject.addProperty(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }
}
