/*
 * Turns receipt text into print jobs on a vector printer service. print() splits the text on CRLF,
 * and fillPrinter() walks the lines. It buffers the text as blocks tagged by a state, hands them
 * to the printer through addBlocks() and inserts images between them. initPrinter() then sets the
 * font, and startPrint() runs the job while print() polls for its end. The printingFinished flag
 * is shared: fillPrinter() clears it and the print listener sets it.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.usdk.apiservice.aidl.vectorprinter.OnPrintListener;
import com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.log.Logger;
import app.storage2.FilesUtils;

/**
 * Check printer manager.
 */
public class CheckPrinter implements BaseCheckPrinter {

    /**
     * Number of input lines after which the buffered blocks are pushed to the printer, so that no
     * more than 128 lines of text pile up before a push.
     */
    private static final int MAX_LINES = 128;

    private final String TAG = CheckPrinter.class.getCanonicalName();

    /**
     * Set to true by the print listener on finish or error. fillPrinter() resets it to false
     * before each job, so that print() does not stop waiting because of the flag left by the
     * previous job.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);

    /**
     * Source {@link UVectorPrinter}.
     */
    private final UVectorPrinter printer;

    /**
     * Application logger.
     */
    private final Logger logger;

    /**
     * Constructor.
     *
     * @param printer Source {@link UVectorPrinter}.
     */
    public CheckPrinter(UVectorPrinter printer) {
        this.printer = printer;
        this.logger = Logger.getInstance();
    }

    /**
     * Fill printer.
     * @param strings Printing strings.
     */
    private void fillPrinter(List<String> strings, Context context) throws RemoteException {
        try {
            // Each pair is one text block. A new pair starts when the state changes or an image is
            // inserted, so consecutive lines of the same style share one StringBuilder.
            List<Pair<State, StringBuilder>> printingStrings = new ArrayList<>();
            State state = State.NORMAL;
            State prevState = state;

            int linesCount = 0;
            int absoluteLinesCount = 0;
            for (String string : strings) {
                absoluteLinesCount++;
                // Every line starts as NORMAL, so the style of the previous line does not carry
                // over.
                state = State.NORMAL;
                // Becomes null when an image line could not be added to the printer
                String imagePath = "";

                if(!string.isEmpty()) {
                    // The markers '!', '#' and '&' each strip one leading character and set BOLD.
                    // They are checked in that order, so "!#TOTAL" loses both markers and becomes
                    // "TOTAL".
                    if (string.charAt(0) == '!') {
                        string = string.substring(1);
                        state = State.BOLD;
                    }
                    if (!string.isEmpty() && string.charAt(0) == '#') {
                        string = string.substring(1);
                        state = State.BOLD;
                    }
                    if (!string.isEmpty() && string.charAt(0) == '&') {
                        string = string.substring(1);
                        state = State.BOLD;
                    }
                    // A '~' line names a file under conffiles in the app files directory. Every
                    // other '~' in the rest of the line is removed before trimming, so
                    // "~logo.bmp~" gives "logo.bmp".
                    if (!string.isEmpty() && string.charAt(0) == '~') {
                        String fileName = string
                                .substring(1)
                                .replace("~", "")
                                .trim();

                        imagePath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + fileName;
                        state = State.IMAGE;
                        if(new File(imagePath).exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            // Pending text is flushed before the image, so the image prints after
                            // the lines that came before it.
                            addBlocks(printingStrings);
                            printer.addImage(null, bitmap);
                            // Both branches empty the line, so the '$' check below never runs on a
                            // '~' line.
                            string = "";
                        } else {
                            string = "";
                            imagePath = null;
                        }
                    }
                    // A '$' line carries a Base64 image, and all '$' characters are removed from
                    // it. If decoding gives null, the line prints nothing, since IMAGE lines never
                    // get text appended.
                    if(!string.isEmpty() && string.charAt(0) == '$') {
                        String base64 = string
                                .substring(1)
                                .replace("$", "")
                                .trim();

                        Bitmap bitmap = BitmapUtils.initFromBase64(base64);
                        state = State.IMAGE;
                        if(bitmap != null) {
                            addBlocks(printingStrings);
                            printer.addImage(null, bitmap);
                        } else {
                            imagePath = null;
                        }
                    }
                }

                // After a successful image a fresh block is opened even when the previous line was
                // also an image, so any text that follows lands in a new block after the image. A
                // failed image opens a block only on a state change.
                if(state == State.IMAGE && imagePath != null) {
                    printingStrings.add(new Pair<State, StringBuilder>(
                            state,
                            new StringBuilder())
                    );
                } else if (state != prevState) {
                    printingStrings.add(new Pair<State, StringBuilder>(
                            state,
                            new StringBuilder())
                    );
                }

                prevState = state;

                // Covers the first NORMAL line, where state equals prevState and no block has been
                // opened yet.
                if(printingStrings.size() == 0 ) {
                    printingStrings.add(new Pair<State, StringBuilder>(
                            state,
                            new StringBuilder())
                    );
                }

                if(state != State.IMAGE) {
                    printingStrings.get(printingStrings.size() - 1).second.append(string);
                    // Lines of up to 32 characters are padded with spaces to exactly 32 and ended
                    // with a newline; for example, "TOTAL" gets 27 spaces. Longer lines are
                    // appended as they are, with no padding or newline, so they run into the next
                    // line of the same block.
                    if (string.length() <= 32) {
                        if (string.length() < 32) {
                            printingStrings
                                    .get(printingStrings.size() - 1).second
                                    .append(this.getSpaces(string));
                        }
                        printingStrings.get(printingStrings.size() - 1).second.append("\n");
                    }
                }

                linesCount++;
                // Blocks are sent when the 128th line is reached or, for shorter input, at the
                // last element. print() drops one trailing CRLF before splitting, so that CRLF
                // adds no empty last element.
                if (linesCount == MAX_LINES || (linesCount < MAX_LINES && absoluteLinesCount == strings.size())) {
                    // Clearing the flag here readies the wait loop in print(). With 300 input
                    // lines, the pushes happen after the 128th, 256th and 300th line.
                    addBlocks(printingStrings);
                    printingFinished.set(false);
                    linesCount = 0;
                }
            }
        } catch (RemoteException e) {
            this.logger.error(this.TAG, Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Hands the buffered text blocks to the printer and clears them.
     */
    private void addBlocks(List<Pair<State, StringBuilder>> printingStrings) throws RemoteException {
        // Each block goes out as one addText call with the same format bundle. The state stored in
        // the pair is not read here, so BOLD blocks get the same bundle as NORMAL ones.
        for (Pair<State, StringBuilder> pair : printingStrings) {
            Bundle format = new Bundle();
            format.putInt("alignment", 1);
            format.putInt("textSize", 3);
            format.putInt("fontSize", 20);
            format.putFloat("scaleX", 1.02f);
            printer.addText(format, pair.second.toString());
        }
        // Clearing the list means a block is never sent twice when the caller keeps filling the
        // same list.
        printingStrings.clear();
    }

    /**
     * Returns 32 minus the line length in spaces, or no spaces for 32 characters or more; "TOTAL"
     * gives 27.
     */
    private StringBuilder getSpaces(String string) {
        StringBuilder result = new StringBuilder();
        for (int index = string.length(); index < 32; index++) {
            result.append(" ");
        }
        return result;
    }

    /**
     * Init printer.
     *
     * @throws RemoteException Failed to perform the operation via service.
     * @throws IOException I/O error.
     */
    private void initPrinter(Context context) throws RemoteException, IOException {
        Bundle bundle = new Bundle();

        // The font cour.ttf is taken from conffiles and moved into the storage directory. The
        // moved file's absolute path is passed to the service as the custom typeface.
        final File font = FilesUtils.getFile(context, "conffiles", "cour.ttf");
        final File internalFont = FilesUtils.moveFile(font, FilesUtils.getStorageDir());

        bundle.putString("customTypefacePath", internalFont.getAbsolutePath());
        bundle.putFloat("letterSpacing", 0.0f);
        bundle.putBoolean("autoCutPaper", true);
        this.printer.init(bundle);
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPaperMissing() {
        try {
            // These two status codes are the ones print() maps to a paper-out error. A failed
            // status call is logged and reported as paper present.
            int printerState = this.printer.getStatus();
            return printerState == 240
                    || printerState == 244;
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "IsPaperMissing exception " + Log.getStackTraceString(e));
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void open() {
    }

    /** {@inheritDoc} */
    @Override
    public void print(final Context context, String text) throws PrintException {
        try {
            // One trailing CRLF is dropped first, and limit -1 keeps any other trailing empty
            // strings, so the list has one element more than there are remaining CRLFs.
            final String body = text.endsWith("\r\n") ? text.substring(0, text.length() - 2) : text;
            final List<String> strings = Arrays.asList(body.split("\r\n", -1));
            // Written from the listener callback and read after the wait loop ends; 0 means
            // success.
            final AtomicInteger result = new AtomicInteger();
            // Content is added before init and startPrint. fillPrinter() also resets
            // printingFinished, which the loop below depends on.
            this.fillPrinter(strings, context);
            this.initPrinter(context);
            // The listener only records the outcome; onStart does nothing.
            this.printer.startPrint(new OnPrintListener.Stub() {

                @Override
                public void onError(int error, String message)
                        throws RemoteException {
                    printingFinished.set(true);
                    result.set(error);
                }

                @Override
                public void onFinish() throws RemoteException {
                    printingFinished.set(true);
                    result.set(0);
                }

                @Override
                public void onStart() throws RemoteException {
                }
            });
            // Polls every 100 ms with no timeout until onFinish or onError. An interruption ends
            // the wait with a broken printer error.
            while (!printingFinished.get()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
            }
            // 240/244 raise paper out and 243 raises overheat. Any other error code raises a
            // broken printer error.
            if (result.get() == 240 || result.get() == 244) {
                throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
            }
            if (result.get() == 243) {
                throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
            }
            if (result.get() != 0) {
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }
        } catch (RemoteException | IOException e) {
            // Service failures and font-file failures are both reported as a broken printer.
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    /**
     * Style of a buffered block. IMAGE blocks never receive text.
     */
    public enum  State {
        NORMAL, BOLD, IMAGE
    }

}
