/*
 * Prints images or text at an int alignment, optionally with a FontSize, reporting through a
 * PrintCallback.
 */
package config3;

import android.graphics.Bitmap;

public interface Printer {
    void printImage(Bitmap logoBitmap, int align, PrintCallback callback);

    void printText(String text, int align, PrintCallback callback);

    void printTextWithFont(String text, int align, FontSize fontSize, PrintCallback callback);

    boolean isPrinterReady();
}
