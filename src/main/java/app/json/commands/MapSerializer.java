/*
 * Writes a Gson LinkedTreeMap as a JSON object whose members appear in sorted key order.
 */
package app.json.commands;

import java.lang.reflect.Type;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.internal.LinkedTreeMap;

public class MapSerializer implements JsonSerializer<LinkedTreeMap> {
    @Override
    public JsonElement serialize(LinkedTreeMap src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject map = new JsonObject();

        // Copying the keys into a TreeSet sorts them in natural order, so {b, a} is written a
        // first, then b; every key must be a String.
        for (Object key : new TreeSet<>(src.keySet())) {

            map.add((String) key, context.serialize(src.get(key)));
        }

        return map;
    }
}
