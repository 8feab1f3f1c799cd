package com.torrovik.cardterminal.hal;

import android.content.Context;

import java.util.Map;

import app.error.ContextInitializer;

/** The terminal tests' preference stores (plain and encrypted): the values the terminal saves, kept in a map. */
public class MapPreferences implements ContextInitializer {

    private final Map<String, String> values;

    public MapPreferences(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public void saveValue(Context c, String key, String value) {
        values.put(key, value);
    }

    @Override
    public String loadValue(Context c, String key) {
        return values.get(key);
    }

    @Override
    public void initialize(Context c, String bundleName) {
    }
}
