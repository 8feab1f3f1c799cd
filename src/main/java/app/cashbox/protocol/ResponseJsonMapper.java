/*
 * Turns a PrivateResponse into JSON text and then into bytes. Only @Expose fields are written, and
 * StringMapSerializer writes MapResponse.ParamData as a flat object.
 */
package app.cashbox.protocol;

import android.util.Log;

import java.util.Objects;

import app.log.Logger;
import com.google.gson.GsonBuilder;
import payment.response.MapResponse;
import payment.response.PrivateResponse;

public class ResponseJsonMapper {

    public static final String LOG_TAG = "com.sdk.common.cashbox.privat.f";

    public static byte[] toBytes(PrivateResponse response) {
        // A null response gives null. If toJson fails and returns null, requireNonNull throws
        // NullPointerException, and getBytes uses the platform default charset.
        if (response == null) return null;
        String json = toJson(response);
        Objects.requireNonNull(json);
        return json.getBytes();
    }

    public static String toJson(PrivateResponse data) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(MapResponse.ParamData.class, new StringMapSerializer());
            builder.excludeFieldsWithoutExposeAnnotation();

            return builder.create().toJson(data, PrivateResponse.class);
        } catch (Exception e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
        }
        return null;
    }


}
