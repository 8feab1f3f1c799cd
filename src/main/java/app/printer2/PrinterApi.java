/*
 * Declares the printing operations a caller uses: setters for density, line spacing, level and
 * font, add methods that each take content and layout options and return an int, printAndWait to
 * run the job, and flush. PrinterProxy implements it by forwarding calls to a PrinterDriver.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface PrinterApi {

    int getVersion();
    int getStatus();

    void setDensity(int i);
    void setLineSpacing(int i);
    void setStatusListener(DensityLevel densityLevel);

    void setFont(Typeface tf);

    int addCode(String text, String code, int i, boolean bold);
    int addText(String text, int fontSize, Alignment align);
    int addTextWithFont(String text, FontConfig fontConfig, Alignment align);
    int addTextWithStyle(String text, String code, FontConfig fontConfig, PrintStyle style);
    int addFormattedText(String text, FontConfig fontConfig, Alignment align, PrintStyle style);
    int addTextLine(String text, int fontSize, Alignment align, boolean underline);

    int addKeyValue(String key, String value, FontConfig fontConfig);
    int addQrCode(String text, String title, int fontSize, PrintStyle style);
    int addBox(String content, int x, int y, int width, Alignment align);
    int addLine(String text, int fontSize, Alignment align, PrintStyle style);
    int addRegion(String content, int regionWidth, int regionHeight, int imageWidth, BarcodeFormat format, Alignment align);
    int addWrappedRegion(String text, int textWidth, int regionWidth, int regionHeight, BarcodeFormat format, Alignment align, boolean align2);
    int addBitmap(Bitmap bitmap, Alignment align);

    /**
     * As PrinterProxy implements it, this blocks until a result code is available.
     */
    int printAndWait(boolean async);

    void flush();
}
