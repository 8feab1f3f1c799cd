package pos.json;

import android.util.Log;

import java.lang.reflect.Type;

import app.command2.BaseCommand;
import app.json.commands.CommandDeserializer;
import app.json.commands.CommandSerializer;
import app.log.Logger;
import app.receipt2.CommandAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * json util; failures are logged and give null
 */
public class FlowJsonUtils {
    public static final String TAG = "com.sdk.common.utils.json.flow.FlowJsonUtils";

    /**
     * json to obj
     *
     * @param jsonStr json
     * @param classs  obj
     * @return obj
     */
    public static <T> T fromJson(String jsonStr, Class<T> classs) {
        // Every method here catches any Exception, logs its stack trace and returns null, so no
        // exception reaches callers and they must treat null as a possible failure.
        try {
            Gson gson = createMapper();
            return gson.fromJson(jsonStr, classs);
        } catch ( Exception e) {
            Logger.getInstance().error(TAG,  Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * json to obj,
     *
     * @param jsonStr json
     * @param type    obj
     * @return obj
     */
    public static <T> T fromJsonType(String jsonStr, Type type) {
        try {
            Gson gson = createMapper();
            return gson.fromJson(jsonStr, type);
        } catch ( Exception e) {
           Logger.getInstance().error(TAG,  Log.getStackTraceString(e));
            return null;
        }
    }


    /**
     * obj to json
     *
     * @param object obj
     * @return json
     */
    public static <T> String toJson(T object) {
        try {
            Gson gson = createMapper();
            return gson.toJson(object);
        } catch ( Exception e) {
            Logger.getInstance().error(TAG,  Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * obj to json，only type
     *
     * @param object obj
     * @param type   obj
     * @return json
     */
    public static <T> String toJsonType(T object, Class<?> type) {
        try {
            Gson gson = createMapper();
            return gson .toJson(object,type);
        } catch ( Exception e) {
            Logger.getInstance().error(TAG,  Log.getStackTraceString(e));

            return null;
        }
    }


    /**
     * A new builder and mapper are made on every call, so each conversion pays the setup cost but
     * no two conversions share state.
     */
    public static Gson createMapper() {
        GsonBuilder builder = new GsonBuilder();
        // Operand types go through TransactionTypeAdapter, and BaseCommand gets separate
        // serializer and deserializer objects.
        builder.registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new TransactionTypeAdapter());
        builder.registerTypeAdapter(BaseCommand.class, new CommandSerializer());
        builder.registerTypeAdapter(BaseCommand.class, new CommandDeserializer());

        builder.excludeFieldsWithoutExposeAnnotation();
        builder.disableHtmlEscaping();
        return builder.create();
    }
}
