/*
 * Wraps Android SharedPreferences in a process-wide singleton whose methods each open the named
 * preferences file in private mode, then read or write one key. Reads fall back to fixed defaults
 * (false, -1, -1.0F, null or an empty collection) when a key is absent. Doubles travel as their
 * raw long bits through the long methods, integer and long lists as one dash-joined string, and
 * string lists as JSON array text, so each value must be read back with the getter matching the
 * putter that wrote it. Every write goes through commit, so it completes synchronously before the
 * method returns.
 */
package app.storage;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefs {

    /**
     * Guards the first creation of the singleton in getInstance.
     */
    public static final Object LOCK = new Object();
    /**
     * Volatile so a thread that reads a non-null instance outside the lock sees a fully
     * constructed object.
     */
    public static volatile SharedPrefs instance;

    public SharedPrefs() {
    }

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second read inside
     * LOCK stops two threads that both saw null from each creating an instance.
     */
    public static SharedPrefs getInstance() {
        SharedPrefs result = instance;
        if (result == null) {
            synchronized (LOCK) {
                result = instance;
                if (result == null) {
                    instance = result = new SharedPrefs();
                }
            }
        }
        return result;
    }

    /**
     * Removes every key in fileName, not just those written by one caller.
     */
    public void clear(Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public boolean getBoolean(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Reverses putDouble by reinterpreting the stored long bits. An absent key yields getLong's
     * -1L, whose bits (all ones) decode to NaN rather than -1.0.
     */
    public double getDouble(String key, Context context, String fileName) {
        return Double.longBitsToDouble(getLong(key, context, fileName));
    }

    public float getFloat(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getFloat(key, -1.0F);
    }

    /**
     * Cannot tell a stored -1 from an absent key; getIntOrNull can.
     */
    public int getInt(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getInt(key, -1);
    }

    /**
     * Checks contains first, so an absent key returns null while a stored -1 still comes back as
     * -1.
     */
    public Integer getIntOrNull(String key, Context context, String fileName) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, MODE_PRIVATE);
        if (!prefs.contains(key)) {
            return null;
        }
        return prefs.getInt(key, -1);
    }

    /**
     * Parses the dash-joined text written by putIntList; absent text, or the empty text putIntList
     * writes for an empty list, gives an empty list.
     */
    public List<Integer> getIntList(String key, Context context, String fileName) {
        String value = context.getSharedPreferences(fileName, MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return new ArrayList<>();
        }
        if (value.isEmpty()) {
            return new ArrayList<>();
        }
        // Splits only on a dash preceded by a digit or by l, the last letter of null, so a minus
        // sign stays with its number: [3, null, -4] is stored as 3-null--4 and splits into 3, null
        // and -4.
        String[] intStrings = value.split("(?<=[0-9l])-");
        ArrayList<Integer> res = new ArrayList<>(intStrings.length);
        for (String intString : intStrings) {
            if (intString.equals("null")) {
                res.add(null);
            } else {
                // Any piece that is neither null nor an int, such as text written by another
                // putter, throws NumberFormatException.
                res.add(Integer.parseInt(intString));
            }
        }
        return res;
    }

    public long getLong(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getLong(key, -1L);
    }

    /**
     * Same format and splitting rule as getIntList, parsed as longs.
     */
    public List<Long> getLongList(String key, Context context, String fileName) {
        String value = context.getSharedPreferences(fileName, MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return new ArrayList<>();
        }
        if (value.isEmpty()) {
            return new ArrayList<>();
        }
        String[] strings = value.split("(?<=[0-9l])-");
        List<Long> res = new ArrayList<>(strings.length);
        for (String s : strings) {
            if (s.equals("null")) {
                res.add(null);
            } else {
                res.add(Long.parseLong(s));
            }
        }
        return res;
    }

    public String getString(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getString(key, null);
    }

    /**
     * An absent key gives an empty list; stored text that is not a JSON array turns the
     * JSONException into a RuntimeException.
     */
    public List<String> getStringList(String key, Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        if (!sharedPreferences.contains(key)) {
            return new ArrayList<>();
        }
        String value = sharedPreferences.getString(key, "[]");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(value);
            List<String> list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
            return list;
        } catch (JSONException e) {
            throw new RuntimeException("Invalid value in storage");
        }
    }

    /**
     * Returns the set the preferences hold for key, or a new empty set when the key is absent.
     */
    public Set<String> getStringSet(String key, Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, MODE_PRIVATE);
        if (!sharedPreferences.contains(key)) {
            return new HashSet<>();
        }
        return sharedPreferences.getStringSet(key, new HashSet<>());
    }

    public boolean containsKey(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).contains(key);
    }

    /**
     * Performs the same contains check as containsKey.
     */
    public boolean hasKey(String key, Context context, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).contains(key);
    }

    public void remove(String key, Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public void putBoolean(String key, boolean value, Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Stores the exact bit pattern, so getDouble returns the same double, NaN and negative zero
     * included.
     */
    public void putDouble(String key, double value, Context context, String fileName) {
        putLong(key, Double.doubleToRawLongBits(value), context, fileName);
    }

    public void putFloat(String key, float value, Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putInt(String key, int value, Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * value must be non-null, since its size is read first; null elements are written as the word
     * null and an empty list as the empty string, both of which getIntList reads back.
     */
    public void putIntList(String key, List<Integer> value, Context context, String fileName) {
        List<String> stringList = new ArrayList<>(value.size());
        for (Integer integer : value) {
            if (integer == null) {
                stringList.add("null");
                continue;
            }
            stringList.add(integer.toString());
        }
        // Joining with a dash gives, for example, 1-null--2 for [1, null, -2].
        String serialized = TextUtils.join("-", stringList);
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putString(key, serialized);
        editor.commit();
    }

    public void putLong(String key, long value, Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Mirrors putIntList for longs, producing text that getLongList parses.
     */
    public void putLongList(String key, List<Long> value, Context context, String fileName) {
        List<String> list = new ArrayList<>(value.size());
        for (Long aLong : value) {
            if (aLong == null) {
                list.add("null");
                continue;
            }
            list.add(aLong.toString());
        }
        String serialized = TextUtils.join("-", list);
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putString(key, serialized);
        editor.commit();
    }

    public void putString(String key, String value, Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Encodes the list as a JSON array so elements may contain any characters, dashes included;
     * getStringList decodes it.
     */
    public void putStringList(String key, List<String> value, Context context, String fileName) {
        if (value == null) {
            throw new IllegalArgumentException("value cant be null");
        }
        JSONArray jsonArray = new JSONArray();
        for (String v : value) {
            jsonArray.put(v);
        }
        String text = jsonArray.toString();
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putString(key, text);
        editor.commit();
    }

    /**
     * Hands the set to the editor as is; read it back with getStringSet, not getStringList, which
     * expects JSON text.
     */
    public void putStringSet(String key, Set<String> value, Context context, String fileName) {
        if (value == null) {
            throw new IllegalArgumentException("value cant be null");
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, MODE_PRIVATE).edit();
        editor.putStringSet(key, value);
        editor.commit();
    }
}
