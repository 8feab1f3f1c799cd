/*
 * Wraps the adapters Gson picks for a few map and list types so that, while they write, the JSON
 * writer drops members whose value is null, and reading passes straight through. Factory chooses
 * the types and wraps whatever adapter Gson would otherwise have used.
 */
package app.json.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.internal.LinkedTreeMap;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Writes maps and lists without their null values.
 */
public class SkipNullsTypeAdapter<T> extends TypeAdapter<T> {

    public TypeAdapter<T> delegate;

    public static TypeAdapterFactory FACTORY = new Factory();

    public SkipNullsTypeAdapter(TypeAdapter<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {

        // The writer's setting is saved and restored in finally, so later values keep the caller's
        // null policy even if the delegate throws; nested values written in the meantime also see
        // it switched off.
        boolean serializeNulls = out.getSerializeNulls();
        out.setSerializeNulls(false);

        try {

            this.delegate.write(out, value);

        } finally {

            out.setSerializeNulls(serializeNulls);
        }
    }

    public static class Factory implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

            // Only these exact raw types match; a HashMap, a LinkedList or a field declared as
            // List gets null, which tells Gson to try the next factory.
            if (type.getRawType() == Map.class || type.getRawType() == TreeMap.class || type.getRawType() == LinkedTreeMap.class || type.getRawType() == ArrayList.class
                    ) {

                // getDelegateAdapter skips this factory, so the wrapped adapter is the next one
                // Gson would choose and wrapping cannot recurse.
                TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

                return (TypeAdapter<T>) new SkipNullsTypeAdapter(delegate);
            }

            return null;
        }
    }
}
