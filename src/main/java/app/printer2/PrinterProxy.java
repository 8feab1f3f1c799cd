/*
 * Adapts a PrinterDriver obtained from PrinterManager to the PrinterApi interface. Every method
 * hands its arguments to one driver method and returns that method's int where there is one. Only
 * printAndWait keeps state: it stores the driver's callback result in the result field and blocks
 * the caller on a latch until that result arrives. flush resets the driver.
 */
package app.printer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import app.device2.PrinterManager;

import java.util.concurrent.CountDownLatch;

public class PrinterProxy implements PrinterApi {

    /**
     * Written by the print listener, possibly on another thread, and read after the latch
     * releases; the countDown/await ordering makes the write visible to the waiting thread.
     */
    public int result;
    public PrinterDriver driver;

    /**
     * The driver is fetched once here and used for every later call.
     */
    public PrinterProxy(Context context) {
        PrinterManager pm = PrinterManager.getInstance(context);
        driver = pm.getPrinterDriver();
    }

    @Override
    public int getVersion() {
        return driver.getPaperStatus();
    }

    @Override
    public int getStatus() {
        return driver.getStatus();
    }

    @Override
    public void setDensity(int density){
        driver.setDensity(density);
    }

    @Override
    public void setLineSpacing(int spacing){
        driver.setLineSpacing(spacing);
    }

    @Override
    public void setStatusListener(DensityLevel densityLevel) {
        driver.setLevel(densityLevel);
    }

    @Override
    public void setFont(Typeface tf) {
        driver.setTypeface(tf);
    }

    @Override
    public int addCode(String code, String text, int fontSize, boolean underline) {
        return driver.measureTextHeight(code, text, fontSize, underline);
    }

    @Override
    public int addText(String text, int fontSize, Alignment align) {
        return driver.printText(text, fontSize, align);
    }

    @Override
    public int addTextWithFont(String text, FontConfig fontConfig, Alignment align) {
        return driver.printTextWithFont(text, fontConfig, align);
    }

    @Override
    public int addTextWithStyle(String text, String code, FontConfig fontConfig, PrintStyle style) {
        return driver.printRichLabel(text, code, fontConfig, style);
    }

    @Override
    public int addFormattedText(String text, FontConfig fontConfig, Alignment align, PrintStyle style) {
        return driver.printStyledText(text, fontConfig, align, style);
    }

    @Override
    public int addTextLine(String text, int fontSize, Alignment align, boolean bold) {
        return driver.printWrappedText(text, fontSize, align, bold);
    }

    @Override
    public int addKeyValue(String key, String value, FontConfig fontConfig){
        return driver.measureTextWithFont(key, value, fontConfig);
    }

    @Override
    public int addQrCode(String text, String title, int fontSize, PrintStyle style) {
        return driver.printLabel(text, title, fontSize, style);
    }

    @Override
    public int addBox(String content, int x, int y, int width, Alignment align) {
        return driver.printTextBlock(content, x, y, width, align);
    }

    @Override
    public int addLine(String text, int fontSize, Alignment align, PrintStyle style) {
        return driver.measureTextWidth(text, fontSize, align, style);
    }

    @Override
    public int addRegion(String content, int regionWidth, int regionHeight, int imageWidth, BarcodeFormat format, Alignment align) {
        return driver.printBarcode(content, regionWidth, regionHeight, imageWidth, format, align);
    }

    @Override
    public int addWrappedRegion(String text, int textWidth, int regionWidth, int regionHeight, BarcodeFormat format, Alignment align, boolean align2){
        return driver.printBarcodeWithText(text, textWidth, regionWidth, regionHeight, format, align, align2);
    }

    @Override
    public int addBitmap(Bitmap bitmap, Alignment align) {
        return driver.printBitmap(bitmap, align);
    }

    @Override
    public int printAndWait(boolean async) {

        // The listener stores the result on this proxy. It counts down the latch created for
        // this call.
        final CountDownLatch printLatch = new CountDownLatch(1);
        // The async flag is passed straight to the driver; in either case this call waits on the
        // latch.
        driver.printAsync(async, new PrintResultListener() {
            @Override
            public void onPrintResult(int result) {
                PrinterProxy.this.result = result;
                printLatch.countDown();
            }
        });

        try {
            // await has no timeout, so the call returns only after the listener fires or the
            // thread is interrupted.
            printLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
            // No result came: report the driver's print failure instead of an old result.
            return -1001;
        }

        // On a normal return this is the value the listener stored before counting down.
        return result;
    }


    @Override
    public void flush(){
        driver.reset();
    }
}
