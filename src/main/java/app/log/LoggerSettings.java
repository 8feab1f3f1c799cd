/*
 * Holds the logger's on/off switch, file and logcat switches, and minimum level, and stores them
 * as JSON in a private SharedPreferences entry. Only @Expose fields are serialized, so the tag,
 * the context and the preference names are not. The context is held weakly; load and save do
 * nothing without a live context. Each setter saves the whole object at once, but a change to
 * toFile or toLogcat only affects output when Logger.resetHandlers runs again.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;

public class LoggerSettings {
    public final String tag = LoggerSettings.class.getCanonicalName();
    @Expose
    public boolean enabled;
    @Expose
    public boolean toFile;
    @Expose
    public boolean toLogcat;
    @Expose
    public LogLevel level;
    /**
     * Held weakly so the settings do not keep a Context alive.
     */
    public WeakReference<Context> contextRef = null;
    public final String preferencesFileName = "LOGGER_SETTINGS";
    public final String preferencesKey = "LOGGER_SETTINGS";

    /**
     * Example: enabled false gives level ERROR with both file and logcat output on.
     */
    public LoggerSettings(boolean enabled) {
        this.enabled = enabled;
        this.toFile = true;
        this.toLogcat = true;
        this.level = enabled ? LogLevel.VERBOSE : LogLevel.ERROR;
    }

    /**
     * Any parse error is logged through the Logger and yields null, which load treats as nothing
     * to apply.
     */
    public final <T> T fromJson(String json, Class<T> type) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.registerTypeAdapter(LogLevel.class, new LogLevelAdapter());
            Gson gson = builder.create();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.getInstance().error(tag, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * A null context returns "" and a missing key returns null; load skips both.
     */
    public final String readSettings(Context context) {
        if (context == null) {
            Log.wtf(tag, "Get settings from preference is failed, context == null");
            return "";
        } else {
            return context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE).getString(preferencesKey, null);
        }
    }

    public WeakReference<Context> getContextRef() {
        return contextRef;
    }

    public String getPreferencesFileName() {
        return preferencesFileName;
    }

    public String getPreferencesKey() {
        return preferencesKey;
    }

    public LogLevel getLevel() {
        return level;
    }

    /**
     * Copies only the four exposed fields from the parsed object, so contextRef and the preference
     * names stay unchanged.
     */
    public void load() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        String json = readSettings(contextRef.get());
        if (json == null || json.isEmpty()) {
            return;
        }
        LoggerSettings settings = fromJson(json, LoggerSettings.class);
        if (settings != null) {
            this.enabled = settings.enabled;
            this.toFile = settings.toFile;
            this.toLogcat = settings.toLogcat;
            this.level = settings.level;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isToFile() {
        return toFile;
    }

    public boolean isToLogcat() {
        return toLogcat;
    }

    /**
     * apply writes the preference asynchronously; the values in memory change at once.
     */
    public final void save() {
        if (contextRef == null || contextRef.get() == null) {
            Log.wtf(tag, "Save settings to preference is failed, context == null");
            return;
        }
        SharedPreferences.Editor preferencesEditor = contextRef.get().getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE).edit();
        preferencesEditor.putString(preferencesKey, toJson(this));
        preferencesEditor.apply();
    }

    public void setContextRef(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        save();
    }

    public void setLevel(LogLevel level) {
        this.level = level;
        save();
    }

    public void setToFile(boolean toFile) {
        this.toFile = toFile;
        save();
    }

    public void setToLogcat(boolean toLogcat) {
        this.toLogcat = toLogcat;
        save();
    }

    public final <T> String toJson(T object) {
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.registerTypeAdapter(LogLevel.class, new LogLevelAdapter());
            Gson gson = builder.create();
            return gson.toJson(object);
        } catch (Exception e) {
            Logger.getInstance().error(tag, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public String toString() {
        return "LoggerSettings(" +
                "TAG=" + getTag() +
                ", isEnable=" + isEnabled() +
                ", toFile=" + isToFile() +
                ", toLogcat=" + isToLogcat() +
                ", level=" + getLevel() +
                ", context=" + getContextRef() +
                ", " + "LOGGER_SETTINGS_FILE_NAME=" + preferencesFileName +
                ", " + "LOGGER_SETTINGS_KEY=" + preferencesKey +
                ")";
    }

    public String getTag() {
        return tag;
    }
}
