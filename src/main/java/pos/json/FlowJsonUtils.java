package pos.json;

import android.util.Log;

import java.lang.reflect.Type;

import app.command2.BaseCommand;
import app.json.commands.CommandDeserializer;
import app.json.commands.CommandSerializer;
import app.log.Logger;
import app.receipt2.CommandAction;
import jg.f_2;
import jg.g_2;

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
            f_2 gson = createMapper();
            return gson.k(jsonStr, classs);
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
            f_2 gson = createMapper();
            return gson.l(jsonStr, type);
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
            f_2 gson = createMapper();
            return gson.y(object);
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
            f_2 gson = createMapper();
            return gson .z(object,type);
        } catch ( Exception e) {
            Logger.getInstance().error(TAG,  Log.getStackTraceString(e));

            return null;
        }
    }


    /**
     * A new builder and mapper are made on every call, so each conversion pays the setup cost but
     * no two conversions share state.
     */
    public static f_2 createMapper() {
        g_2 builder = new g_2();
        // Operand types go through TransactionTypeAdapter, and BaseCommand gets separate
        // serializer and deserializer objects.
        builder.k(CommandAction.Condition.Operand.OperandType.class, new TransactionTypeAdapter());
        builder.k(BaseCommand.class, new CommandSerializer());
        builder.k(BaseCommand.class, new CommandDeserializer());

        builder.i();
        builder.m = false;
        return builder.d();
    }
}
