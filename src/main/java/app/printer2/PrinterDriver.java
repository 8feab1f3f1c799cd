/*
 * Operations a printer backend offers: setup (reset, density, level, line spacing, typeface),
 * adding text, labels, barcodes and bitmaps, measuring text, and reading device and paper status.
 * printAsync takes a PrintResultListener for the outcome. Most content and status methods return
 * an int, while the setup methods return nothing.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface PrinterDriver {

    void reset();

    int printTextWithFont(String text, FontConfig style, Alignment align);

    int printTextBlock(String text, int left, int right, int option, Alignment align);

    int printBarcode(String content, int width, int height, int barWidth, BarcodeFormat format, Alignment align);

    void setTypeface(Typeface typeface);

    void setLineSpacing(int lineSpacing);

    void setLevel(DensityLevel densityLevel);

    int printBitmap(Bitmap bitmap, Alignment align);

    int getStatus();

    int printAsync(boolean async, PrintResultListener printResultListener);

    int printWrappedText(String content, int pixelWidth, Alignment align, boolean underline);

    void setDensity(int density);

    int getPaperStatus();

    /**
     * Takes both the main text and its sub text, so the measurement covers a two-part row under
     * the given fonts.
     */
    int measureTextWithFont(String text, String subText, FontConfig style);

    int printStyledText(String text, FontConfig fontConfig, Alignment alignment, PrintStyle style);

    int printRichLabel(String leftText, String rightText, FontConfig style, PrintStyle printStyle);

    int measureTextWidth(String text, int index, Alignment align, PrintStyle style);

    int printLabel(String leftText, String rightText, int offset, PrintStyle style);

    int measureTextHeight(String leftText, String rightText, int offset, boolean underline);

    int printText(String content, int left, Alignment align);

    int printBarcodeWithText(String content, int width, int height, int left, BarcodeFormat format, Alignment align, boolean displayContent);


}
