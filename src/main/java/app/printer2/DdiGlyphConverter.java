/*
 * Renders a PrintElement onto a shared bitmap. Bitmap elements are copied with the Canvas, and
 * text is handed to a Ddi_BT instance together with a position, scale factors and a bold flag.
 * Widths come from a fixed cell model: each char is fontSize wide, or half that for ASCII-range
 * chars, doubled for double width. Line height is fontSize, doubled for double height.
 * drawToBitmap measures the text with these methods before drawing, so both the alignment offset
 * and the underline length follow that model.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.xinguodu.ddiinterface2.Ddi_BT;

import java.io.UnsupportedEncodingException;

import util3.Logger;

public class DdiGlyphConverter implements GlyphConverter {
    /**
     * Created once per converter with argument 0 and reused for every draw call.
     */
    public Ddi_BT ddiPrinter = new Ddi_BT(0);


    @Override
    public int charWidth(Paint paint, PrintElement element, char charAt) {
        // Full cell is fontSize, doubled for double width; e.g. fontSize 24 with double width
        // gives 48, so 'A' takes 24 and '中' takes 48. The test below keeps a char whose low byte,
        // sign-extended back to char, equals itself: 0x00–0x7F and 0xFF80–0xFFFF.
        int charWidth = element.getFontSize() * (element.isDoubleWidth() ? 2 : 1);
        // single-byte characters take half the width
        return (char) (byte) charAt == charAt ? charWidth / 2 : charWidth;

    }

    @Override
    public void drawToBitmap(Bitmap finalBitmap, Canvas finalCanvas, Paint finalPaint, int locationY, PrintElement prtElement) {
        Logger.info("sdk_DdiVectorConvert drawToBitmap");
        // Local copy of the 384-pixel paper width used for right and center placement.
        final int printWidth = GlyphConverter.printWidth;
        // type 1: bitmap element
        if (prtElement.getType() == 1) {
            Bitmap bitmap = prtElement.getBitmap();
            int left = 0;
            // align: 0 = at offset, 1 = right, 2 = center
            switch (prtElement.getAlign()) {
                case 0:
                    left = prtElement.getOffset();
                    break;
                case 1:
                    // Right: free space clamped at 0, e.g. a 200-wide bitmap starts at 184 and a
                    // 400-wide one at 0. Center halves that, giving 92. Align values outside 0..2
                    // leave left at 0.
                    left = Math.max(0, printWidth - prtElement.getBitmap().getWidth());
                    break;
                case 2:
                    left = Math.max(0, printWidth - prtElement.getBitmap().getWidth()) / 2;
                    break;
            }
            finalCanvas.drawBitmap(bitmap, left, locationY, null);
        } else {
            // Horizontal and vertical scale factors for the native call: 2 when doubled, otherwise
            // 1.
            int printwidth = 2;
            if (prtElement.isDoubleWidth()) {
                printwidth = 2;
            } else {
                printwidth = 1;
            }
            int printheight = 2;
            if (prtElement.isDoubleHeight()) {
                printheight = 2;
            } else {
                printheight = 1;
            }


            // Passed to the native call as 1 for bold and 0 for normal.
            int dot = 0;
            if (prtElement.isBold()) {
                dot = 1;
            }

            String text = prtElement.getText();
            // Measured with this class's cell model; e.g. "AB中" at fontSize 24 is 12 + 12 + 24 =
            // 48.
            int textWidth = textWidth(finalPaint, prtElement, text);
            int lineHeight = lineHeight(finalPaint, prtElement);
            int left = 0;
            switch (prtElement.getAlign()) {
                case 0:
                    left = prtElement.getOffset();
                    break;
                case 1:
                    // Text placement uses the measured width without the clamp used for bitmaps,
                    // so text wider than 384 gets a negative left.
                    left = printWidth - textWidth;
                    break;
                case 2:
                    left = (printWidth - textWidth) / 2;
                    break;
            }
            try {
                // Text goes to Ddi_BT as UTF-8 bytes with the y of the row's bottom edge
                // (locationY + lineHeight). UTF-8 is guaranteed on every Java platform, so the
                // catch only satisfies the checked exception.
                ddiPrinter.drawIntoBitmapDouble(finalBitmap, text.getBytes("utf-8"), prtElement.getFontSize(),
                        left, locationY + lineHeight, printwidth, printheight, dot);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (prtElement.isUnderline()) {
                // Underline shares that bottom y and spans the measured width.
                int y = locationY + lineHeight;
                finalCanvas.drawLine(left, y, left + textWidth, y, finalPaint);
            }

            // Sub text is always right aligned on the same row, whatever the element's align, and
            // reuses the same scale and bold settings.
            String subtext = prtElement.getSubText();
            if (!TextUtils.isEmpty(subtext)) {
                textWidth = textWidth(finalPaint, prtElement, subtext);
                left = printWidth - textWidth;
                try {
                    ddiPrinter.drawIntoBitmapDouble(finalBitmap, subtext.getBytes("utf-8"), prtElement.getFontSize(),
                            left, locationY + lineHeight, printwidth, printheight, dot);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (prtElement.isUnderline()) {
                    int y = locationY + lineHeight;
                    finalCanvas.drawLine(left, y, left + textWidth, y, finalPaint);
                }
            }
        }
    }

    @Override
    public int textWidth(Paint paint, PrintElement element, String text) {
        int width = 0;
        for (int i = 0, N = text.length(); i < N; i++) {
            width += charWidth(paint, element, text.charAt(i));
        }
        return width;
    }

    @Override
    public int lineHeight(Paint paint, PrintElement element) {
        // E.g. fontSize 24 with double height gives 48.
        return element.getFontSize() * (element.isDoubleHeight() ? 2 : 1);
    }
}
