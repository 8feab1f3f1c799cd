package app.printer2;

import android.graphics.Typeface;

/**
 * Picks the converter of an element: the built-in dot-matrix fonts when it names a FontConfig,
 * the Android typeface the printer was given, else the device's own font rendering.
 */
public final class FontResolver {
    private FontResolver() {
    }

    public static GlyphConverter resolve(PrintElement element, Typeface typeface) {
        if (element.getFont() != null) {
            return new DotMatrixGlyphConverter();
        }
        if (typeface != null) {
            return new PaintGlyphConverter();
        }
        return new DdiGlyphConverter();
    }
}
