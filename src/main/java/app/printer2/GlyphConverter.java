/*
 * Contract for drawing one PrintElement onto a bitmap row, plus the char, text and line
 * measurements callers use for layout.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public interface GlyphConverter {
    /**
     * Paper width the three converters align against; interface fields are implicitly static and
     * final.
     */
    int printWidth = 384;

    int charWidth(Paint paint, PrintElement element, char charAt);

    void drawToBitmap(Bitmap finalBitmap, Canvas finalCanvas, Paint finalPaint, int locationY, PrintElement prtElement);

    int textWidth(Paint paint, PrintElement element, String text);

    int lineHeight(Paint paint, PrintElement element);

}
