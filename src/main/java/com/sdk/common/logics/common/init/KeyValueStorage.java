/*
 * Implements Lifecycle's string save and load by passing context, key and value straight to
 * PreferenceStore. It holds no state, so both constructors behave alike and the int argument is
 * ignored.
 */
package com.sdk.common.logics.common.init;

import android.content.Context;

import prefs.PreferenceStore;

import app.error.Lifecycle;

public class KeyValueStorage implements Lifecycle {

    public KeyValueStorage() {
    }

    public KeyValueStorage(int i) {
    }

    @Override
    public void saveValue(Context context, String key, String value) {
            PreferenceStore.putString(context,key, value);
    }

    @Override
    public String loadValue(Context context,String key) {
        return PreferenceStore.getString(context,key);
    }
}
