/*
 * Turns a CRLF-separated receipt string into a print job on the SDK printer provider and waits for
 * it to finish. Each line goes into the provider's buffer as styled text or as a bitmap, chosen by
 * its first character. startPrint then runs on a worker thread that records the outcome in atomic
 * flags. The caller polls those flags until the worker finishes or a size-based timeout passes,
 * then turns them into PrintException codes. The constructor opens the provider, and close
 * releases it.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.selderix.sdk.print.PrinterProviderImpl;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;

import app.storage2.FilesUtils;

public class CheckPrinter implements BaseCheckPrinter {

    private static final int MAX_LINES = 128;
    private static final int TEXT_SIZE = 20;
    private static final String TAG = CheckPrinter.class.getName();
    private PrinterProviderImpl mPrintManager = null;
    /**
     * Written by the print worker thread and read by the thread that called print; each print call
     * resets them.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);
    private final AtomicBoolean overheat = new AtomicBoolean(false);
    private final AtomicBoolean noPaper = new AtomicBoolean(false);
    private final AtomicBoolean otherError = new AtomicBoolean(false);
    /**
     * Both in milliseconds; the print wait limit is the default plus one line's time per receipt
     * line.
     */
    private final int ONE_LINE_PRINT_TIME = 150;
    private final int PRINT_CHECK_DEFAULT_TIMEOUT = 10000;
    private final String FONT_PATH = "droid_sans_mono_fixed.ttf";
    /**
     * Every text line names this font file. initFont copies it here from the app's conffiles on
     * first use.
     */
    private String FULL_FONT_PATH = FilesUtils.getStorageDir()+"/"+FONT_PATH;

    /**
     * Opening right away means the provider's buffer is initialised before the first line is
     * added.
     */
    public CheckPrinter(Context context) {
        mPrintManager = PrinterProviderImpl.getInstance(context);
        open();
    }

    @Override
    public void close() {
        mPrintManager.close();
    }

    /**
     * Appends one line to the pending job rather than printing it; nothing leaves the device until
     * startPrint.
     */
    private void addTextLine(String line, int textSize, boolean isBold) {
        Bundle bodyIncludeChStyle = new Bundle();
        bodyIncludeChStyle.putInt("fontSize", textSize);
        bodyIncludeChStyle.putBoolean("fontBold", isBold);
        bodyIncludeChStyle.putInt("lineHeight", 1);
        bodyIncludeChStyle.putInt("align", 0);
        bodyIncludeChStyle.putString("fontName", FULL_FONT_PATH);
        mPrintManager.addText(bodyIncludeChStyle, line);
    }

    /**
     * Reads the status once and matches it against a fixed set of codes; any other status,
     * including an error code not listed, reports paper present.
     */
    @Override
    public boolean isPaperMissing() {
        int status = mPrintManager.getStatus();
        return  status == 224 ||
                status == 238 ||
                status == 240 ||
                status == 251 ||
                status == 252;
    }

    @Override
    public void open() {
        mPrintManager.initPrint();
    }

    private void addImageLine(Bitmap bitmap) {
        mPrintManager.addBitmap(bitmap, 0);
    }

    /**
     * Does nothing once the font is in the storage dir. Otherwise it moves the file out of
     * conffiles. A missing source or an IO failure is only logged, so printing goes on with a font
     * path that may not exist.
     */
    private void initFont(Context context) {
        if (new File(FULL_FONT_PATH).exists()) {
            return;
        }
        File from = FilesUtils.getFile(context, "conffiles", FONT_PATH);
        if (!from.exists()) {
            Logger.getInstance().error(TAG, "Font file not found in confFiles");
            return;
        }
        try {
            FilesUtils.moveFile(from, FilesUtils.getStorageDir());
        } catch (IOException e) {
            Logger.getInstance().error(TAG, "Failed to copy font to external directory" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void print(Context context, String content) throws PrintException {
        try {
            // A failure here is only logged; printing continues with the provider's current
            // setting.
            mPrintManager.setGray(6);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Initialization of PrintManager failed with an error." + Log.getStackTraceString(e));
        }
        initFont(context);
        printingFinished.set(false);
        overheat.set(false);
        noPaper.set(false);
        otherError.set(false);
        // The -1 limit keeps trailing empty lines, e.g. "A\r\nB\r\n" yields ["A", "B", ""], three
        // lines, which also count toward the timeout.
        List<String> strings = Arrays.asList(content.split("\r\n", -1));
        if (strings.isEmpty()) {
            return;
        }
        // Lines starting with '!', '#' or '&' all print bold with the marker removed. '~' names an
        // image file, '$' carries a base64 bitmap, and anything else prints as normal text.
        for (String s : strings){
            if (!s.isEmpty()) {
                if (s.charAt(0) == '!') {
                    addTextLine(s.substring(1), TEXT_SIZE, true);
                } else if (s.charAt(0) == '#') {
                    addTextLine(s.substring(1), TEXT_SIZE, true);
                } else if (s.charAt(0) == '&') {
                    addTextLine(s.substring(1), TEXT_SIZE, true);
                } else if (s.charAt(0) == '~') {
                    // For "~logo.bmp~" this strips every '~' and loads
                    // filesDir/conffiles/logo.bmp; a file that does not exist is skipped silently.
                    String imageFile = s.substring(1).replace("~","").trim();
                    String imagePath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + imageFile;
                    if (new File(imagePath).exists()){
                        addImageLine(BitmapFactory.decodeFile(imagePath));
                    }
                } else if (s.charAt(0) == '$') {
                    // A string that does not decode to a bitmap yields null and the line is
                    // dropped.
                    Bitmap bitmap = BitmapUtils.initFromBase64(s.substring(1).replace("$","").trim());
                    if (bitmap != null){
                        addImageLine(bitmap);
                    }
                } else {
                    addTextLine(s, TEXT_SIZE, false);
                }
            } else {
                // Empty lines still go in as text so the receipt keeps its blank spacing.
                addTextLine(s, TEXT_SIZE,false);
            }
        }
        Thread send = new Thread(() -> {
            try {
                Logger.getInstance().debug(TAG, "Start printing:");
                // A result of 0 sets no flag; 244 marks no paper, 243 marks overheat, and any
                // other value marks a general error.
                int ret = mPrintManager.startPrint();
                if (ret == 0) {
                } else if (ret == 244) {
                    noPaper.set(true);
                } else if (ret == 243) {
                    overheat.set(true);
                } else {
                    otherError.set(true);
                }
                Logger.getInstance().debug(TAG, "End printing, result:" + ret);
            } catch (Exception e) {
                Logger.getInstance().debug(TAG, "Get error while printing:" + Log.getStackTraceString(e));
                otherError.set(true);
            } finally {
                // Set in finally so the waiting loop ends even when startPrint throws.
                printingFinished.set(true);
            }

        });
        send.start();
        // spentTime counts only the 50 ms sleeps, so the real wait runs slightly longer than the
        // computed limit.
        int spentTime = 0;
        while (!printingFinished.get()) {
            try {
                // For a 10-line receipt the limit is 10000 + 150 * 10 = 11500 ms, which is about
                // 230 polls before ERROR_PRINTER_IS_BROKEN is thrown.
                if (spentTime >= PRINT_CHECK_DEFAULT_TIMEOUT + ONE_LINE_PRINT_TIME * strings.size()) {
                    Logger.getInstance().debug(TAG, "Timeout is reached while do print. Abort printing");
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
                Thread.sleep(50);
                spentTime += 50;
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers further up still see the interruption
                // after it becomes a PrintException.
                Thread.currentThread().interrupt();
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }
        }
        // Only one error is reported, chosen in this order: no paper before overheat before the
        // general error.
        if (noPaper.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        }
        if (overheat.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
        }
        if (otherError.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }
}
