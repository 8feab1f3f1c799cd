package app.cashbox.protocol;

import java.lang.reflect.Type;
import java.util.Map;

import jg.l_2;
import jg.o_2;
import jg.s_2;
import jg.t_2;
import payment.response.MapResponse;

public class StringMapSerializer implements t_2<MapResponse.ParamData> {
    @Override
    public l_2 b(MapResponse.ParamData paramData, Type type, s_2 JsonSerializationContext) {
        return toJsonObject(paramData, type, JsonSerializationContext);
    }

    public l_2 toJsonObject(MapResponse.ParamData paramData, Type type, s_2 JsonSerializationContext) {
        // A null ParamData returns null, not an empty object.
        if (paramData == null) return null;

        o_2 jsonObject = new o_2();
        // Each params entry is passed on as a key and value, in the iteration order of the map
        // returned by getParams.
        for (Map.Entry<String, String> entry : paramData.getParams().entrySet()) {
            jsonObject.D(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }
}
