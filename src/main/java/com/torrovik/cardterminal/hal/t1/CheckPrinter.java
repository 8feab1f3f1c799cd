/*
 * Prints receipt text and images through the platform printer service. print splits the text on
 * CRLF and fillPrinter turns the lines into queued bitmaps. print then starts the queue and waits
 * until the PrintTextListener callback clears printInProgress; the paper and error flags set by
 * that callback decide which PrintException is thrown. fillPrinter groups consecutive lines of one
 * style into sections and renders each batch of up to 128 lines as one text bitmap, while images
 * are queued as soon as their line is read. open and close only toggle a flag that print checks
 * before starting.
 */
package com.torrovik.cardterminal.hal.t1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;
import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.printer.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import util.SectionList;

import app.log.Logger;

public class CheckPrinter implements BaseCheckPrinter {

    private final String TAG = getClass().getCanonicalName();

    /**
     * Set by close and cleared by open; print does nothing while it is set. The other three flags
     * are written by the listener on another thread and read by print.
     */
    private volatile AtomicBoolean isStop = new AtomicBoolean(false);
    private volatile AtomicBoolean printInProgress = new AtomicBoolean(false);
    private volatile AtomicBoolean isPaperMissing = new AtomicBoolean(false);
    private volatile AtomicBoolean isPrintError = new AtomicBoolean(false);
    private final AidlPrinter printer;


    /**
     * Lines per rendered text bitmap; the sections are flushed and cleared after each such batch.
     */
    private static final int MAX_LINES = 128;

    public CheckPrinter(AidlPrinter printer) {
        this.printer = printer;
    }

    // Line prefixes: '!' bold, '#' large bold, '&' inverted, '~' image file, '$' base64 image
    private void fillPrinter(List<String> text, Context context) throws RemoteException {
        // Each section pairs a style with its text, and sectionFontSizes holds, at the same index,
        // the size of the line that opened that section. Lines of the same style join the current
        // section even when their size differs: "!A" then "#B" are both BOLD, so B is drawn at
        // size 27 rather than 47.
        List<Pair<State, StringBuilder>> sections = new ArrayList<>();
        List<Integer> sectionFontSizes = new ArrayList<>();
        int paramsCount = 0;
        State prevState = State.NORMAL;
        Bitmap bitMap;
        for (String param : text) {
            paramsCount++;
            State currentState = State.NORMAL;
            String paramValue = "";
            // Plain lines use size 18. The prefix checks run in order, so prefixes combine: "!&x"
            // is inverted at size 28 and "!#x" is bold at 48.
            int fontSize = 18;
            if (!param.isEmpty()) {
                if (param.charAt(0) == '!') {
                    param = param.substring(1);
                    currentState = State.BOLD;
                    fontSize = 28;
                }
                if (!param.isEmpty() && param.charAt(0) == '#') {
                    param = param.substring(1);
                    currentState = State.BOLD;
                    fontSize = 48;
                }
                if (!param.isEmpty() && param.charAt(0) == '&') {
                    param = param.substring(1);
                    currentState = State.INVERT;
                }
                if (!param.isEmpty() && param.charAt(0) == '~') {
                    // Every '~' is removed from the name, and the rest is trimmed and resolved
                    // under conffiles in the app's files directory. An existing file is decoded
                    // and queued at once, ahead of the text bitmap that the current batch adds
                    // when it is flushed; a missing file sets paramValue to null.
                    String filePath = param.substring(1);
                    filePath = filePath.replace("~", "").trim();
                    paramValue = context.getFilesDir().getAbsolutePath() + "/conffiles/" + filePath;
                    currentState = State.IMAGE;
                    param = "";
                    File file = new File(paramValue);
                    if (file.exists()) {
                        bitMap = BitmapFactory.decodeFile(paramValue);
                        printer.addRuiImage(bitMap, 0);
                    } else {
                        paramValue = null;
                    }
                }
                // For a base64 image, paramValue keeps its empty value on success, so only a
                // failed decode sets it to null.
                if (!param.isEmpty() && param.charAt(0) == '$') {
                    String base64Image = param.substring(1);
                    base64Image = base64Image.replace("$", "").trim();
                    bitMap = BitmapUtils.initFromBase64(base64Image);
                    currentState = State.IMAGE;
                    param = "";
                    if (bitMap != null) {
                        printer.addRuiImage(bitMap, 0);
                    } else {
                        paramValue = null;
                    }
                }
            }
            // A found image always opens its own section, which holds no text. A missing one acts
            // like a style change and opens a section only when the previous line was not an
            // image.
            if (currentState == State.IMAGE && paramValue != null) {
                sections.add(new Pair<>(currentState, new StringBuilder()));
                sectionFontSizes.add(fontSize);
            } else {
                if (currentState != prevState) {
                    sections.add(new Pair<>(currentState, new StringBuilder()));
                    sectionFontSizes.add(fontSize);
                }
            }
            // prevState survives a flush, so the first line of a new batch may match it and open
            // no section above; this check makes sure one exists.
            if (sections.size() == 0) {
                sections.add(new Pair<>(currentState, new StringBuilder()));
                sectionFontSizes.add(fontSize);
            }
            if (currentState != State.IMAGE) {
                ((Pair<State, StringBuilder>) SectionList.at(sections, 1)).second.append(param);
                // Lines of up to 32 characters are padded to 32 with spaces and end with a
                // newline, so "ABC" gains 29 spaces. A longer line gets no newline and runs into
                // the next line of its section when the text is split for rendering.
                if (param.length() <= 32) {
                    if (param.length() < 32) {
                        ((Pair<State, StringBuilder>) SectionList.at(sections, 1)).second.append(getSpaces(param));
                    }
                    ((Pair<State, StringBuilder>) SectionList.at(sections, 1)).second.append("\n");
                }
            }
            prevState = currentState;
            // Fires at every 128th line or at the last line to print. Because print splits with
            // limit -1, text ending in "\r\n" leaves an empty last element, which is not
            // rendered.
            if (paramsCount % MAX_LINES == 0
                    || paramsCount == text.size() - (text.get(text.size() - 1).isEmpty() ? 1 : 0)) {
                PrintTemplate printTemplate = PrintTemplate.getInstance();
                printTemplate.clear();
                // Each line of a section is drawn centred at the section's size minus one: bold
                // sections use cour_bold.ttf, the rest use cour.ttf, and INVERT lines are
                // reversed. An image section renders as one empty line, since splitting its empty
                // text yields a single empty string.
                for (int s = 0; s < sections.size(); s++) {
                    Pair<State, StringBuilder> textPair = sections.get(s);
                    int sectionFontSize = sectionFontSizes.get(s);
                    String[] lines = textPair.second.toString().split("\n");
                    for (String line : lines) {
                        if (textPair.first == State.BOLD) {
                            printTemplate.setTypeface(Typeface.createFromAsset(context.getAssets(), "cour_bold.ttf"));
                            TextUnit text1 = new TextUnit(line, sectionFontSize - 1, Align.CENTER);
                            printTemplate.add(text1);
                        } else {
                            printTemplate.setTypeface(Typeface.createFromAsset(context.getAssets(), "cour.ttf"));
                            TextUnit text3 = new TextUnit(line, sectionFontSize - 1, Align.CENTER);
                            text3.setReverse(textPair.first == State.INVERT);
                            printTemplate.add(text3);
                        }
                    }
                }
                // The batch becomes one bitmap, queued after any images already added, and the
                // section lists are emptied for the next batch.
                Bitmap bitmap = printTemplate.getPrintBitmap();
                printer.addRuiImage(bitmap, 0);
                printInProgress.set(true);
                sections.clear();
                sectionFontSizes.clear();
            }
        }
    }

    /**
     * Returns 32 minus the length in spaces, or none for a line of 32 characters or more.
     */
    private StringBuilder getSpaces(String param) {
        StringBuilder spaces = new StringBuilder();
        for (int i = param.length(); i < 32; i++) {
            spaces.append(" ");
        }
        return spaces;
    }

    /**
     * Does not stop a print already running; it only makes later print calls return without
     * printing.
     */
    @Override
    public void close() {
        this.isStop.set(true);
    }

    /**
     * Printer state 1 is reported as missing paper; a RemoteException is logged and reported as
     * paper present.
     */
    @Override
    public boolean isPaperMissing() {
        try {
            return printer.getPrinterState() == 1;
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, e, null);
        }
        return false;
    }

    @Override
    public void open() {
        this.isStop.set(false);
    }

    /**
     * Blocks the calling thread, polling every 100 ms with no upper bound, until the listener
     * clears printInProgress; an interrupt ends the wait with an error. It should not run on the
     * UI thread.
     */
    @Override
    public void print(Context context, String value) throws PrintException {
        // While closed, print returns at once without printing or throwing.
        if (!isStop.get()) {
            try {
                // The flags are reset before each job so the results of an earlier job do not
                // carry over.
                printInProgress.set(true);
                isPaperMissing.set(false);
                isPrintError.set(false);
                // Limit -1 keeps trailing empty strings: "A\r\nB\r\n" gives A, B and an empty
                // third element.
                List<String> linesToPrint = Arrays.asList(value.split("\r\n", -1));
                fillPrinter(linesToPrint, context);
                Logger.getInstance().info(TAG, "print = " + value);
                printer.printRuiQueue(new PrintTextListener());
                while (printInProgress.get()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                    }
                }
                // Paper out is checked first, and each onError call sets only one of the two
                // flags.
                if (isPaperMissing.get())
                    throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
                if (isPrintError.get())
                    throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);

            } catch (RemoteException e) {
                throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
            }
        }
    }

    public enum State {
        NORMAL,
        BOLD,
        IMAGE,
        INVERT;
    }

    /**
     * Any error ends the wait in print; code 1 marks paper missing, which print turns into
     * ERROR_PRN_PAPEROUT, and any other code is reported as ERROR_PRN_OVERHEAT.
     */
    public class PrintTextListener extends AidlPrinterListener.Stub {

        @Override
        public void onError(int error) throws RemoteException {
            if (error == 1)
                isPaperMissing.set(true);
            else
                isPrintError.set(true);
            printInProgress.set(false);
        }

        @Override
        public void onPrintFinish() throws RemoteException {
            printInProgress.set(false);
        }
    }
}
