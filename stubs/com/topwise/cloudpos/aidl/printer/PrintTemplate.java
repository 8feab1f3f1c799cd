// Stand-in for the Topwise (com.topwise.cloudpos) print template: lays text lines out into one bitmap
// (one row of 24 dots a line, 384 dots wide) and remembers the text each bitmap it made holds.
package com.topwise.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PrintTemplate {
    private static final PrintTemplate INSTANCE = new PrintTemplate();
    private static final Map<Bitmap, String> RENDERED = new WeakHashMap<>();

    private final List<TextUnit> units = new ArrayList<>();
    private Typeface typeface;

    public static PrintTemplate getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public synchronized void clear() {
        units.clear();
    }

    public synchronized void add(TextUnit unit) {
        units.add(unit);
    }

    public synchronized Bitmap getPrintBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(384, Math.max(1, units.size()) * 24, Bitmap.Config.ARGB_8888);
        StringBuilder text = new StringBuilder();
        for (TextUnit unit : units) {
            text.append(unit.text).append('\n');
        }
        synchronized (RENDERED) {
            RENDERED.put(bitmap, text.toString());
        }
        return bitmap;
    }

    /** The text laid out into the bitmap, or null for a picture the template did not make. */
    public static String textOf(Bitmap bitmap) {
        synchronized (RENDERED) {
            return RENDERED.get(bitmap);
        }
    }
}
