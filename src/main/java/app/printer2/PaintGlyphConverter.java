/*
 * Draws a PrintElement with Android's vector text rendering. applyStyle restyles the shared Paint
 * from the element, then Canvas.drawText places the text through the Paint's alignment. The
 * measuring methods use and restyle the same Paint, so each charWidth, textWidth or lineHeight
 * call leaves the Paint styled for that element.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import util3.Logger;

public class PaintGlyphConverter implements GlyphConverter {

    @Override
    public int charWidth(Paint paint, PrintElement element, char charAt) {
        // Truncates the measured width, whereas textWidth rounds each char up, so a sum of
        // charWidth results can come out smaller.
        applyStyle(paint, element);
        char[] text = new char[1];
        text[0] = charAt;
        return (int) (paint.measureText(text, 0, 1));
    }

    @Override
    public void drawToBitmap(Bitmap finalBitmap, Canvas finalCanvas, Paint finalPaint, int locationY, PrintElement prtElement) {
        Logger.info("sdk_DefaultVectorConvert drawToBitmap");
        final int printWidth = GlyphConverter.printWidth;
        // Styles the Paint first so the font metrics and measurements below match this element.
        applyStyle(finalPaint, prtElement);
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
                    left = Math.max(0, printWidth - prtElement.getBitmap().getWidth());
                    break;
                case 2:
                    left = Math.max(0, printWidth - prtElement.getBitmap().getWidth()) / 2;
                    break;
            }
            finalCanvas.drawBitmap(bitmap, left, locationY, null);
        } else {
            String text = prtElement.getText();
            Paint.FontMetrics fontMetrics = finalPaint.getFontMetrics();
            int textWidth = textWidth(finalPaint, prtElement, text);
            int lineHeight = lineHeight(finalPaint, prtElement);
            // Baseline that centres the font's top-to-bottom box in the line; e.g. lineHeight 28,
            // top -26 and bottom 7 give 23.5 below locationY.
            float y = (lineHeight - fontMetrics.bottom - fontMetrics.top) / 2 + locationY;
            int left = 0;

            // The Paint does the alignment: left anchors at offset, right at 384 and centre at
            // 192, so no measured width is needed for placement.
            switch (prtElement.getAlign()) {
                case 0:
                    finalPaint.setTextAlign(Paint.Align.LEFT);
                    left = prtElement.getOffset();
                    break;
                case 1:
                    finalPaint.setTextAlign(Paint.Align.RIGHT);
                    left = printWidth;
                    break;
                case 2:
                    finalPaint.setTextAlign(Paint.Align.CENTER);
                    left = printWidth / 2;
                    break;
            }

            finalCanvas.drawText(text, left, y, finalPaint);

            // Sub text is right aligned against 384 on the same baseline.
            String subText = prtElement.getSubText();
            if (!TextUtils.isEmpty(subText)) {
                finalPaint.setTextAlign(Paint.Align.RIGHT);
                finalCanvas.drawText(subText, printWidth, y, finalPaint);
            }

            // Restores left alignment so later drawText calls on this Paint are unaffected.
            finalPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public int textWidth(Paint paint, PrintElement element, String text) {
        applyStyle(paint, element);
        int length = text.length();
        float[] widths = new float[length];
        // Each char's width is rounded up before summing; e.g. 7.2 and 7.2 give 8 + 8 = 16, not
        // 14.4.
        paint.getTextWidths(text, widths);
        int total = 0;
        for (int i = 0; i < length; i++) {
            total += (int) Math.ceil(widths[i]);
        }
        return total;
    }

    @Override
    public int lineHeight(Paint paint, PrintElement element) {
        applyStyle(paint, element);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full height, rounded up.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }


    public final void applyStyle(Paint paint, PrintElement element) {
        // Resetting the scale first stops a previous element's stretch from carrying over.
        paint.setTextScaleX(1f);
        if (element.isDoubleWidth() && element.isDoubleHeight()) {
            paint.setTextSize(element.getFontSize() * 2);
        } else if (element.isDoubleHeight()) {
            paint.setTextSize(element.getFontSize() * 2);
            paint.setTextScaleX(0.5f);
        } else if (element.isDoubleWidth()) {
            paint.setTextSize(element.getFontSize());
            paint.setTextScaleX(2f);
        } else {
            paint.setTextSize(element.getFontSize());
        }
        paint.setFakeBoldText(element.isBold());
        // The Paint draws the underline itself, so drawText needs no separate line.
        paint.setUnderlineText(element.isUnderline());

    }
}
