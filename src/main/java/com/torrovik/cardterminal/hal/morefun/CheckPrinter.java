/*
 * Prints receipt text given as CRLF-separated lines, where a leading marker character sets how a
 * line is laid out or turns it into an image. print queues text and, when no drain is running,
 * calls printNext. printNext takes the head text, sets the font path in the shared config, builds
 * buffers with formBuffer and blocks in getPrintResult until the device reports a result. Success
 * removes the text and moves on to the next one; a busy result waits and retries the same text;
 * overheat, paper-out or any other failure clears the whole queue and throws PrintException.
 */
package com.torrovik.cardterminal.hal.morefun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.Gravity;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.morefun.yapi.device.printer.c_2;
import com.morefun.yapi.device.printer.d_2;
import com.morefun.yapi.device.printer.e_2;
import com.morefun.yapi.device.printer.f_2;
import com.sdk.common.logics.common.staterouter.StateRouter;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import app.log.Logger;

public class CheckPrinter implements BaseCheckPrinter {

    private static final String TAG = CheckPrinter.class.getName();

    private d_2 printer;
    private f_2 printerStatus;
    private final Queue<String> printQueue = new LinkedList<>();
    /**
     * Set by printNext when it takes a text, and cleared when the queue empties or a failure
     * clears it.
     */
    private boolean isPrinting = false;

    Bundle config = new Bundle();
    private boolean currentModelHasPrinter = false;
    private static final String[] modelsWithPrinter = new String[]{
            "H9PRO"
    };

    /**
     * Matches by substring, so a model name such as H9PRO_V2 also counts as having a printer.
     */
    private boolean checkIfCurrentModelHasPrinter(String printerName) {
        for (String model : modelsWithPrinter) {
            if (printerName.contains(model)) {
                return true;
            }
        }
        return false;
    }


    public static final int FONT_SIZE = 20;

    public CheckPrinter(String deviceModel) {
        try {
            Context context = StateRouter.getInstance().getGlobalManager().getStore().getContext();
            printer = DeviceHelper.getMultipleAppPrinter(context);
            printerStatus = DeviceHelper.getPrinter(context);
            currentModelHasPrinter = checkIfCurrentModelHasPrinter(deviceModel);
            config.putInt("graylevel", -2);
        } catch (RemoteException e) {
            // If a call here throws, the fields after it keep their defaults:
            // currentModelHasPrinter stays false and config gets no graylevel.
            Logger.getInstance().error(TAG, "Initialization of PrintBuilder failed with an error.");
        }
    }

    @NonNull
    private static List<c_2> formBuffer(Context context, String textToPrint) {
        // Lines are split only on CRLF, so a bare LF stays inside a line; for example
        // "A\r\n!B\r\n" gives A, !B and a trailing empty string, and the empty one is skipped
        // below.
        List<String> lines = Arrays.asList(textToPrint.split("\r\n", -1));
        Logger.getInstance().verbose(TAG, lines.toString());
        List<c_2> buffers = new ArrayList<>();
        for (String line : lines) {
            if (!line.isEmpty()) {
                c_2 buffer;
                // The first character picks the layout and is dropped from the printed text: '!'
                // also sets d to 1, '#' and '&' print the rest as plain text, and a line with no
                // marker prints whole.
                if (line.charAt(0) == '!') {
                    String textLine = line.substring(1);
                    buffer = new c_2(textLine, FONT_SIZE);
                    buffer.d = 1;
                    buffers.add(buffer);
                } else if (line.charAt(0) == '#') {
                    String textLine = line.substring(1);
                    buffer = new c_2(textLine, FONT_SIZE);
                    buffers.add(buffer);
                } else if (line.charAt(0) == '&') {
                    String textLine = line.substring(1);
                    buffer = new c_2(textLine, FONT_SIZE);
                    buffers.add(buffer);
                } else if (line.charAt(0) == '~') {
                    // The rest of the line names a file under the app's conffiles directory, so
                    // ~logo.bmp reads <files dir>/conffiles/logo.bmp; a missing file leaves the
                    // line out without an error.
                    String textLine = line.substring(1).replace("~", "").trim();
                    String finalPath = context.getFilesDir().getAbsolutePath() +
                            "/conffiles/" + textLine;
                    File bitmapFile = new File(finalPath);
                    if (bitmapFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(finalPath);
                        buffer = new c_2("", 1);
                        buffer.b = bitmap;
                        buffer.h = Gravity.CENTER;
                        buffers.add(buffer);
                    }
                } else if (line.charAt(0) == '$') {
                    // The rest of the line is Base64 image data; if no bitmap comes back, the line
                    // is left out.
                    Bitmap bitmap = BitmapUtils.initFromBase64(line.substring(1).replace("$", "").trim());
                    if (bitmap != null) {
                        buffer = new c_2("", 1);
                        buffer.b = bitmap;
                        buffer.h = Gravity.CENTER;
                        buffers.add(buffer);
                    }
                } else {
                    buffer = new c_2(line, FONT_SIZE);
                    buffers.add(buffer);
                }
            }
        }

        return buffers;
    }


    @Override
    public void close() {
    }

    /**
     * Copies the font from the assets to external storage if it is not there yet and returns its path.
     */
    public String getFontPath(Context mContext, String fontName) {
        // The font is copied only when it is absent, in 1024-byte chunks; on any error the partial
        // file is deleted and null is returned, which printNext then stores as typefacePath.
        File sdcard = Environment.getExternalStorageDirectory();
        File dest = new File(sdcard, fontName);
        if (!dest.exists()) {
            try (InputStream is = mContext.getAssets().open(fontName);
                 FileOutputStream fos = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int size;
                while ((size = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dest.delete();
                return null;
            }
        }

        return dest.getAbsolutePath();
    }


    private int getPrinterStatus() {
        try {
            return printerStatus.u();
        } catch (RemoteException e) {
            // -1999 never equals -1005, so a status that cannot be read makes isPaperMissing
            // return false.
            return -1999;
        }
    }

    @Override
    public boolean isPaperMissing() {
        // Short-circuits, so a model missing from the list never queries the device and always
        // returns false.
        return currentModelHasPrinter && getPrinterStatus() == -1005;
    }

    @Override
    public void open() {
        // ignored
    }

    private int getPrintResult(List<c_2> buffers) throws RemoteException {
        // A one-element array holds the result because the anonymous callback can capture only
        // effectively final locals; the latch makes this thread wait, with no timeout, until the
        // callback runs.
        final int[] printResult = new int[1];
        CountDownLatch latch = new CountDownLatch(1);
        printer.Zg(buffers, new e_2.b_2() {
            @Override
            public void onPrintResult(int result) {
                printResult[0] = result;
                latch.countDown();
            }
        }, config);

        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // -1999 is not one of the codes printNext handles by name, so an interrupt ends up as
            // ERROR_PRINTER_IS_BROKEN.
            return -1999;
        }

        return printResult[0];
    }

    private void printNext(Context context) throws PrintException {
        if (printQueue.isEmpty()) {
            isPrinting = false;
            return; // All items have been printed
        }

        isPrinting = true;


        // peek leaves the text at the head, so a busy retry prints the same text and only a
        // success removes it.
        String textToPrint = printQueue.peek();
        config.putString("typefacePath", getFontPath(context, "roboto_mono.ttf"));

        try {
            int printResult = getPrintResult(formBuffer(context, textToPrint));
            if (printResult == -1008) {
                // Clear the queue on overheat
                printQueue.clear();
                isPrinting = false;
                throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
            } else if (printResult != 0) {
                if (printResult == -1005) {
                    printQueue.clear();
                    isPrinting = false;
                    throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
                } else if (printResult == -1004) {
                    // Wait before retrying
                    Thread.sleep(1000);
                    // Each retry and each printed text adds a level of recursion; a
                    // StackOverflowError from too many levels is caught below and reported as a
                    // broken printer.
                    printNext(context);
                    return;
                } else {
                    printQueue.clear();
                    isPrinting = false;
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
            } else {
                printQueue.remove();
                printNext(context);
            }
        } catch (InterruptedException | RemoteException | StackOverflowError e) {
            isPrinting = false;
            printQueue.clear();
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    @Override
    public void print(Context context, String textToPrint) throws PrintException {
        // The text is always queued. While this instance is printing, the text waits until the
        // active printNext reaches it; a busy device is retried inside printNext.
        printQueue.add(textToPrint);

        if (!isPrinting) {
            printNext(context);
        }
    }
}
