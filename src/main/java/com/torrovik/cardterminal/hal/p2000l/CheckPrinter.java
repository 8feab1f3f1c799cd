package com.torrovik.cardterminal.hal.p2000l;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.tormerix.services.PrinterBinder;
import com.tormerix.services.ServiceManager;
import com.pos.sdk.printer.PosPrinter;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import barcode.BitmapItem;
import barcode.TextItem;

import app.log.Logger;

import callback.PrintCallback;

/**
 *Device: P2000L
 *Implementation of {@code BaseCheckPrinter}
 *Using service manager of manufacturer To text print
 *
 */
public class CheckPrinter implements BaseCheckPrinter {
    /**
     * Implements BaseCheckPrinter for the P2000L by queuing lines on the manufacturer's printer
     * service and waiting for its callback.
     */
    private final static String TAG = CheckPrinter.class.getName();
    /**
     * Each chunk of this many lines is queued, printed and waited for on its own before the next
     * chunk starts.
     */
    private static final int MAX_LINES = 128;    //Max size of text chunk during splitting
    private static final int TEXT_SIZE = 20;
    /**
     * PrinterListener sets these flags from the printer callback and waitPrinter polls them. They
     * are cleared in prepare before every chunk.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);
    private final AtomicBoolean overheat = new AtomicBoolean(false);
    private final AtomicBoolean noPaper = new AtomicBoolean(false);
    private final AtomicBoolean printFailed = new AtomicBoolean(false);
    private final PrinterListener printer_callback = new PrinterListener();
    private final int ONE_LINE_PRINT_TIME = 150; //in milliseconds
    private final int PRINT_CHECK_DEFAULT_TIMEOUT = 10000; //in milliseconds
    private PrinterBinder printerBinder;

    /**
     *Constractor CheckPrinter()
     *Relese printerBinder and try initialize it.
     */
    public CheckPrinter() {
        // The printer is released first and then fetched again. Either failure is only logged, so
        // printerBinder stays null if getPrinter throws.
        try {
            ServiceManager.getInstence().releasePrinter();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Release PrintBuilder failed with an error.");
        }

        try {
            printerBinder = ServiceManager.getInstence().getPrinter();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Initialization of PrintBuilder failed with an error.");
        }
    }

    private void addTextLine(String value, int value_font_size, boolean value_is_bold,
                             boolean value_is_underline) {
        TextItem module = null;
        try {
            module = new TextItem();
            // Text lines always use mode 0 and align 0; only size, bold and underline vary.
            module.type = 0;
            module.position = 0;
            module.size = value_font_size;
            module.bold = value_is_bold;
            module.text = value;
            module.underline = value_is_underline;
            ServiceManager.getInstence().getPrinter().addPrintLine(module);
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "add TEXT print line exception " + Log.getStackTraceString(e));
        }
    }

    private void addImageLine(Bitmap bitmap) {
        try {
            BitmapItem bitmapItem = new BitmapItem();
            bitmapItem.type = 1;
            bitmapItem.position = 1;
            // Images are reduced to pure black and white before they are queued.
            bitmapItem.bitmap = switchColor(bitmap);
            printerBinder.addPrintLine(bitmapItem);
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "add IMAGE print line exception " + Log.getStackTraceString(e));
        }
    }

    /**
     *Methode beginPrint()
     *Start print lines
     */
    private void beginPrint() throws PrintException {
        try {
            // A failure to start printing is logged and thrown.
            printerBinder.beginPrint(printer_callback);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "print error " + Log.getStackTraceString(e));
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    private void handleLines(Context context, List<String> lines) {
        for (String line : lines) {
            // Null and empty lines print nothing but still count toward the timeout in
            // waitPrinter.
            if ((line == null) || line.isEmpty()) {
                continue;
            }

            // The first character picks the style and is not printed. Any other first character
            // prints the whole line plain.
            if (line.charAt(0) == '!') {
                // Print bold
                addTextLine(line.substring(1), TEXT_SIZE, Boolean.TRUE, Boolean.FALSE);
            } else if (line.charAt(0) == '#') {
                // Print bold
                addTextLine(line.substring(1), TEXT_SIZE, Boolean.TRUE, Boolean.FALSE);
            } else if (line.charAt(0) == '&') {
                // Print bold and underlined
                addTextLine(line.substring(1), TEXT_SIZE, Boolean.TRUE, Boolean.TRUE);
            } else if (line.charAt(0) == '~') {
                // Print logo image logo from files
                String logoPath;
                // Every '~' is removed and the name is resolved under the files dir in
                // "conffiles". For example, "~logo.png~" becomes <files dir>/conffiles/logo.png. A
                // missing file prints nothing.
                logoPath = line.substring(1).replace("~", "").trim();
                logoPath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + logoPath;
                File logoFile = new File(logoPath);
                if (logoFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(logoPath);
                    addImageLine(bitmap);
                }
            } else if (line.charAt(0) == '$') {
                // Print logo image logo from base64
                Bitmap bitmap = BitmapUtils.initFromBase64(line.substring(1).replace("$", "").trim());
                // Every '$' is removed before base64 decoding. A payload that yields no bitmap is
                // skipped.
                if (bitmap != null) {
                    addImageLine(bitmap);
                }
            } else {
                addTextLine(line, TEXT_SIZE, Boolean.FALSE, Boolean.FALSE);
            }
        }
    }

    @Override
    public void close() {
        // There is nothing to unload
    }

    /**
     *Methode isPaperMissing()
     *Check if paper is out
     */
    @Override
    public boolean isPaperMissing() {
        // A no-paper reading is queried once more after 500 ms, and only the second answer is
        // returned.
        if (!printerBinder.queryIfHavePaper()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Ignoring
            }
        }
        return !printerBinder.queryIfHavePaper();
    }

    @Override
    public void open() {
        // There is nothing to load
    }

    /**
     *Methode print()
     *Creating list of string by "\r\n" separator and printing it in chunks
     * @param context context of the application
     * @param text text to print
     */
    @Override
    public void print(Context context, String text) throws PrintException {
        List<String> lines;

        // Limit -1 keeps trailing empty strings, so "a\r\nb\r\n" gives three lines with the last
        // one empty. Only "\r\n" splits; a lone "\n" stays inside its line.
        lines = Arrays.asList(text.split("\r\n", -1));

        if (!lines.isEmpty()) {
            List<List<String>> chunks = CollectionsKt.chunked(lines, MAX_LINES);
            for (List<String> chunk : chunks) {
                printLines(context, chunk);
            }
        }
    }

    private void prepare() throws PrintException {
        // Flags from the previous chunk must be cleared, or waitPrinter would return at once on a
        // stale finish or error.
        printingFinished.set(false);
        overheat.set(false);
        noPaper.set(false);
        printFailed.set(false);

        printerBinder.cleanCache();
        try {
            // Settings failures are only logged, and the chunk is still printed.
            printerBinder.setPrintTypesettingType(2);
            printerBinder.setPrintFont("DroidSansMono.ttf");
            PosPrinter.Parameters parameters = printerBinder.getParameters();
            parameters.setLineSpace(2);
            printerBinder.setParameters(parameters);
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, "FAILED to set printing settings: " + e.toString());
        }
    }

    /**
     * Order matters here. Flags and settings are reset before lines are queued, and beginPrint
     * must precede the wait, since only its callback ends it.
     */
    private void printLines(Context context, List<String> lines) throws PrintException {
        prepare();
        handleLines(context, lines);
        beginPrint();
        waitPrinter(lines.size());
    }

    /**
     *Methode switchColor()
     *Converts the image to pure black and white
     */
    private static Bitmap switchColor(Bitmap srcBitmap) {
        int picw = srcBitmap.getWidth();
        int pich = srcBitmap.getHeight();
        Bitmap grayscaleBmp = Bitmap.createBitmap(picw, pich, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayscaleBmp);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        canvas.drawBitmap(srcBitmap, matrix, paint);
        for (int i = 0; i < picw; ++i) {
            for (int j = 0; j < pich; ++j) {
                int color = srcBitmap.getPixel(i, j);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int a = Color.alpha(color);
                // This averages the three channels: 210 or above becomes white and anything lower
                // becomes black. For example, (200, 220, 230) averages 216 and prints white, while
                // (180, 200, 220) averages 200 and prints black.
                int gray = (r + g + b) / 3;
                gray = (gray * a + 255 * (255 - a)) / 255;
                gray = gray >= 210 ? 255 : 0;
                grayscaleBmp.setPixel(i, j, Color.rgb(gray, gray, gray));
            }
        }
        return grayscaleBmp;
    }

    /**
     *Methode waitPrinter()
     *Waits until printing is finished, throws on timeout or printer errors
     * @param value number of printed lines
     */
    private void waitPrinter(int value) throws PrintException {
        int waitTime = 0;

        while (!printingFinished.get()) {
            // The allowance grows with the chunk size. A full chunk gets 10000 + 128 × 150 = 29200
            // ms, and a single line gets 10150 ms.
            int timeout = PRINT_CHECK_DEFAULT_TIMEOUT + value * ONE_LINE_PRINT_TIME;

            try {
                // The loop polls every 50 ms. Reaching the allowance without a callback is
                // reported as a broken printer.
                if (waitTime >= timeout) {
                    Logger.getInstance().debug(TAG, "Timeout is reached while do print. Abort printing");
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
                waitTime += 50;
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt status is restored and polling goes on. The loop still ends only
                // on a callback or the timeout.
                Thread.currentThread().interrupt();
            }
        }

        // Paper-out is reported ahead of overheat if both were flagged.
        if (noPaper.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        } else if (overheat.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
        } else if (printFailed.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    /**
     * Class used to manage the callback event received from the printer.
     * The callback class is passed as parameter to the call that starts the printing.
     */
    public class PrinterListener implements PrintCallback {

        /**
         * Callback method that is invoked by the system when printing is begins.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onError(int code, String msg) {
            // Any error ends the wait. -40002 and -40003 map to their own errors; other codes
            // are reported as a broken printer.
            printingFinished.set(true);
            switch (code) {
                case -40002:
                    noPaper.set(true);
                    break;
                case -40003:
                    overheat.set(true);
                    break;
                default:
                    printFailed.set(true);
                    break;
            }
        }

        /**
         * Callback method that is invoked by the system when printing is finished.
         */
        @Override
        public void onFinish() {
            printingFinished.set(true);
        }
    }

}
