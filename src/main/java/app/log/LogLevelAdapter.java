/*
 * Gson adapter that writes a LogLevel as its constant name and reads it back by name;
 * LoggerSettings registers it for both serializing and parsing.
 */
package app.log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LogLevelAdapter extends TypeAdapter<LogLevel> {
    public LogLevelAdapter() {
    }

    // The argument (a default-argument marker at the callers) is not used.
    public LogLevelAdapter(int marker) {
    }

    @Override
    public LogLevel read(JsonReader reader) throws IOException {
        // An unknown name makes valueOf throw, and a JSON null makes nextString throw;
        // LoggerSettings.fromJson catches either and returns null.
        return LogLevel.valueOf(reader.nextString());
    }

    @Override
    public void write(JsonWriter writer, LogLevel value) throws IOException {
        // A null level is written as JSON null.
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value.name());
        }
    }
}
