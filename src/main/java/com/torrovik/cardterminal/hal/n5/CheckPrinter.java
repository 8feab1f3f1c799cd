/*
 * Prints a receipt given as CRLF-separated text, where a line's leading marker picks its style:
 * '!' gives bold size 28, '#' bold size 48, '&' bold at the current size, '~' an image file from
 * the app's conffiles directory and '$' a base64 image. print configures the driver, splits the
 * input and hands the lines to fillPrinter. fillPrinter groups consecutive lines of one style and
 * size into blocks and sends them through flushText as wrapped centered text, with images sent in
 * order between them. print then starts the asynchronous job and blocks until its callback,
 * turning a nonzero result into a PrintException.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import util.SectionList;

import app.printer2.Alignment;
import app.printer2.PrintResultListener;
import app.printer2.PrinterDriver;

public class CheckPrinter implements BaseCheckPrinter {

    private static final int MAX_LINES = 128;
    private final PrinterDriver printer;
    /**
     * Set by the print callback and polled by print; cleared before each job.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);

    public enum State {
        NORMAL,
        BOLD,
        IMAGE
    }

    public CheckPrinter(PrinterDriver printer) {
        this.printer = printer;
    }

    private void fillPrinter(List<String> lines, Context context) {
        // Parallel lists: the block at index j in tmpData prints with the size at index j in
        // tmpSizes.
        List<Pair<State, StringBuilder>> tmpData = new ArrayList<>();
        List<Integer> tmpSizes = new ArrayList<>();
        // tmpI counts lines since the last flush, and i counts all lines read so far.
        int tmpI = 0;
        int i = 0;
        State lastState = State.NORMAL;
        State state;
        int fontSize;
        for (String s : lines) {
            i++;
            // Each line starts as normal text of size 18 until a marker changes it.
            fontSize = 18;
            state = State.NORMAL;

            File imageFile = null;
            Bitmap imageFromBase64 = null;
            String p = "";

            if (!s.isEmpty()) {
                // Markers are checked in turn, each removing its character, so they combine: "!#X"
                // ends bold at 48 and "!&X" bold at 28.
                if (s.charAt(0) == '!') {
                    s = s.substring(1);
                    fontSize = 28;
                    state = State.BOLD;
                }
                if (!s.isEmpty() && s.charAt(0) == '#') {
                    s = s.substring(1);
                    fontSize = 48;
                    state = State.BOLD;
                }
                if (!s.isEmpty() && s.charAt(0) == '&') {
                    s = s.substring(1);
                    state = State.BOLD;
                }

                if (!s.isEmpty() && s.charAt(0) == '~') {
                    // Every '~' is removed and the name trimmed; for example "~ logo.bmp~" looks
                    // up conffiles/logo.bmp under the app's files directory.
                    String imageName = s.substring(1);
                    imageName = imageName.replace("~", "");
                    imageName = imageName.trim();
                    String filePath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + imageName;
                    imageFile = new File(filePath);
                    // The line carries no text, and a missing file only sets p to null, so nothing
                    // is printed for it.
                    s = "";
                    state = State.IMAGE;

                    if (imageFile.exists()) {
                        Bitmap scannedImageBitmap = BitmapFactory.decodeFile(filePath);
                        // Text still buffered in tmpData is sent first, then the image goes to the
                        // driver.
                        flushText(tmpData, tmpSizes);
                        printer.printBitmap(scannedImageBitmap, Alignment.CENTER);
                    } else {
                        p = null;
                    }
                }

                // Reached only if the line still has text, so it is skipped after an image-file
                // line, whose text was cleared.
                if (!s.isEmpty() && s.charAt(0) == '$') {
                    String base64 = s.substring(1);
                    base64 = base64.replace("$", "");
                    base64 = base64.trim();
                    // A string that yields no bitmap sets p to null and prints nothing.
                    imageFromBase64 = BitmapUtils.initFromBase64(base64);
                    state = State.IMAGE;

                    if (imageFromBase64 != null) {
                        flushText(tmpData, tmpSizes);
                        printer.printBitmap(imageFromBase64, Alignment.CENTER);
                    } else {
                        p = null;
                    }
                    s = "";
                }
            }

            // a printed image opens a new block; other lines only do so on a state or size change
            if (state != State.IMAGE || p == null) {
                if (state != lastState || (!tmpSizes.isEmpty() && tmpSizes.get(tmpSizes.size() - 1) != fontSize)) {
                    tmpData.add(new Pair(state, new StringBuilder()));
                    tmpSizes.add(fontSize);
                }
            } else {
                tmpData.add(new Pair(state, new StringBuilder()));
                tmpSizes.add(fontSize);
            }

            // Covers the first line, or the first line after a flush, when neither a state change
            // nor a size change opened a block.
            if (tmpData.size() == 0) {
                tmpData.add(new Pair(state, new StringBuilder()));
                tmpSizes.add(fontSize);
            }

            // Image lines add no text. Text of up to 32 characters is padded with spaces to 32 and
            // ends with a newline, so "TOTAL" gets 27 spaces; longer text is appended with neither
            // padding nor newline.
            if (state != State.IMAGE) {
                ((Pair<State, StringBuilder>) SectionList.at(tmpData, 1)).second.append(s);
                if (s.length() <= 32) {
                    if (s.length() < 32) {
                        ((Pair<State, StringBuilder>) SectionList.at(tmpData, 1)).second.append(getSpaces(s));
                    }
                    ((Pair<State, StringBuilder>) SectionList.at(tmpData, 1)).second.append("\n");
                }
            }
            tmpI++;
            // Blocks are sent when tmpI reaches 128, which equals MAX_LINES, or when i equals
            // lines.size(). Otherwise the state is carried on to the next line.
            if (tmpI != 128 && (tmpI >= 128 || i != lines.size())) {
                lastState = state;
            } else {
                // Each block uses the font size of the line that opened it.
                flushText(tmpData, tmpSizes);
                lastState = state;
                tmpI = 0;
                printingFinished.set(false);
            }
        }
    }

    private void flushText(List<Pair<State, StringBuilder>> tmpData, List<Integer> tmpSizes) {
        // Each block prints centered and wrapped at its own size, bold when its state is BOLD, and
        // both lists are emptied afterwards so no block is printed twice.
        for (int j = 0; j < tmpData.size(); j++) {
            Pair<State, StringBuilder> block = tmpData.get(j);
            printer.printWrappedText(block.second.toString(), tmpSizes.get(j), Alignment.CENTER, block.first == State.BOLD);
        }
        tmpData.clear();
        tmpSizes.clear();
    }

    private StringBuilder getSpaces(String s) {
        StringBuilder sb = new StringBuilder();

        // Returns the spaces needed to reach 32 characters, or an empty builder for 32 or more;
        // for example a 30-character string gets two.
        if (s.length() < 32) {
            for (int i = s.length(); i < 32; i++) {
                sb.append(" ");
            }
        }
        return sb;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isPaperMissing() {
        // -1005 is the same code that print reports as paper out.
        return printer.getPaperStatus() == -1005;
    }

    @Override
    public void open() {

    }

    @Override
    public void print(Context context, String input) throws PrintException {
        printingFinished.set(false);
        printer.getPaperStatus();
        // A monospace typeface keeps the lines padded to 32 characters aligned as columns.
        printer.setTypeface(Typeface.MONOSPACE);
        printer.setDensity(0);
        // One trailing CRLF is dropped first. A limit of -1 keeps the other trailing empty
        // strings, so further trailing CRLFs still produce padded blank lines.
        String body = input.endsWith("\r\n") ? input.substring(0, input.length() - 2) : input;
        fillPrinter(Arrays.asList(body.split("\r\n", -1)), context);

        final AtomicInteger printResult = new AtomicInteger();
        // The listener records the job's result code and ends the wait loop below.
        printer.printAsync(true, new PrintResultListener() {
            @Override
            public void onPrintResult(int result) {
                printingFinished.set(true);
                printResult.set(result);
            }
        });

        // Blocks the calling thread, checking every 100 ms until the callback fires. An
        // interruption is logged and ends the wait with a broken printer error.
        while (!printingFinished.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }
        }
        // -1005 (paper out) and -1008 (overheat) are raised as such, and any other nonzero result
        // as a broken printer.
        if (printResult.get() == -1005) {

            throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        } else if (printResult.get() == -1008) {
            throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
        } else if (printResult.get() != 0) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }


    }
}
