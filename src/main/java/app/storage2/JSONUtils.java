/*
 * Converts objects to and from JSON with Gson, handling LogLevel through LogLevelAdapter. Any
 * exception is logged and turned into null.
 */
package app.storage2;

import android.util.Log;

import com.google.gson.GsonBuilder;

import app.log.LogLevel;
import app.log.LogLevelAdapter;
import app.log.Logger;

public class JSONUtils {

	public static final String TAG = "com.acmeapps.common.utils.JSONUtils";

	public static <T> T fromJson(String json, Class<T> type) {
		try {
			GsonBuilder builder = new GsonBuilder();
			// Fields without @Expose are skipped both ways, so a new field must be annotated to be
			// saved or loaded.
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.registerTypeAdapter(LogLevel.class, new LogLevelAdapter(0));
			// A null result means either the input held JSON null or parsing failed.
			return builder.create().fromJson(json, type);
		} catch (Exception e) {
			Logger.getInstance().error(TAG, Log.getStackTraceString(e));
			return null;
		}
	}

	public static <T> String toJson(T value) {
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			builder.registerTypeAdapter(LogLevel.class, new LogLevelAdapter(0));
			return builder.create().toJson(value);
		} catch (Exception e) {
			Logger.getInstance().error(TAG, Log.getStackTraceString(e));
			return null;
		}
	}
}
