package app.data;

import app.exceptions.IncorrectMacException;
import app.json.commands.MapSerializer;
import app.log.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.utils.JsonHasher;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Checks the MAC of every command in a host answer, computed like the terminal's own message MACs
 * (key-sorted JSON with MAC "0000000000000000"). A wrong MAC fails the call with
 * IncorrectMacException (NetworkError.ARIA_INCORRECT_MAC). While the terminal has no MAC key yet
 * the command is kept in CommandRegistry, and LOAD_KEYS checks it once the keys are loaded.
 */
public class ResultListener implements Interceptor {

    public static final String TAG = "ResultListener";
    public static final String NO_MAC = "0000000000000000";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            return response;
        }
        JsonElement answer;
        try {
            answer = JsonParser.parseString(response.peekBody(Long.MAX_VALUE).string());
        } catch (Exception e) {
            return response;
        }
        if (!answer.isJsonObject() || !answer.getAsJsonObject().has("body")
                || !answer.getAsJsonObject().get("body").isJsonArray()) {
            return response;
        }
        JsonArray commands = answer.getAsJsonObject().getAsJsonArray("body");
        for (int i = 0; i < commands.size(); i++) {
            if (!commands.get(i).isJsonObject()) {
                continue;
            }
            JsonObject command = commands.get(i).getAsJsonObject();
            if (!command.has("MAC") || command.get("MAC").isJsonNull() || NO_MAC.equals(command.get("MAC").getAsString())) {
                continue;
            }
            String mac = command.get("MAC").getAsString();
            String json = macJson(command);
            String name = command.has("CMD") ? command.get("CMD").getAsString() : "";
            try {
                if (!mac.equals(JsonHasher.calcMac(json))) {
                    response.close();
                    throw new IOException(new IncorrectMacException());
                }
            } catch (CryptoDeviceException noKey) {
                Logger.getInstance().debug(TAG, "no MAC key yet, " + name + " is checked after LOAD_KEYS");
                CommandRegistry.registerCommand(name + "#" + i, new CommandMac(mac, json));
            }
        }
        return response;
    }

    public static String macJson(JsonObject command) {
        JsonObject copy = command.deepCopy();
        copy.addProperty("MAC", NO_MAC);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LinkedTreeMap.class, new MapSerializer())
                .disableHtmlEscaping()
                .create();
        TreeMap<String, Object> sorted = gson.fromJson(copy, new TypeToken<TreeMap<String, Object>>() {
        }.getType());
        return gson.toJson(sorted);
    }
}
